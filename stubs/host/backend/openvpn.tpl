client
dev tun
proto %%server-proto%%
remote %%server-ip%% %%server-port%%
resolv-retry infinite
nobind
persist-key
auth-user-pass
status %%server-status%%
log %%server-log%%
setenv opt block-outside-dns
comp-lzo
verb 3
