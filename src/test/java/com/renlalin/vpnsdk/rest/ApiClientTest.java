/*
 * Checks ApiClient.EscapeInterceptor.transformInputStream: a body wrapped in double quotes is
 * unescaped (\", \n and \/ become ", newline and /), while an unquoted body keeps its escapes as
 * they are.
 */
package com.renlalin.vpnsdk.rest;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ApiClientTest {
    @Test
    public void aQuotedBodyIsUnescapedAndAPlainOneKeptAsItIs() {
        ApiClient.EscapeInterceptor interceptor = new ApiClient.EscapeInterceptor();
        assertEquals("ca \"a\"\n<key>\nAb/c+d=\n</key>", interceptor.transformInputStream("\"ca \\\"a\\\"\\n<key>\\nAb\\/c+d=\\n<\\/key>\""));
        assertEquals("remote \\/x", interceptor.transformInputStream("remote \\/x"));
    }
}
