/*
 * Small types for the SDK command interface: a CommandProcessor turns a notify code and arguments
 * into a CommandResult, and Gson names map the result, data and cmd fields to JSON.
 */
package com.renlalin.vpnsdk;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class SDKClasses {
    public interface CommandProcessor {
        CommandResult onRun(int notifyCode, Object[] params);
    }

    public static class CommandResult {
        @SerializedName("result")
        private int result;
        @SerializedName("data")
        private Object data;

        public CommandResult(int result, Object data) {
            this.result = result;
            this.data = data;
        }

        /**
         * Result-only form; data stays null.
         */
        public CommandResult(int result) {
            this.result = result;
            this.data = null;
        }

        public Object getData() {
            return data;
        }

        public int getResult() {
            return result;
        }
    }

    public class SDKCommand {
        @SerializedName("cmd")
        int cmd;
        @SerializedName("data")
        Map<String, Object> data;
    }
}
