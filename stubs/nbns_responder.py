# Stand-in for samba's nmbd on loopback (nmbd ignores loopback interfaces): answers the NetBIOS node status query
# (RFC 1002 4.2.18) that the app's LAN scan sends to 127.0.0.1:137 with the test server's names FXSMB<00>, FXSMB<20>
# and the group WORKGROUP<00>. Started by tools/smb-server.sh.
import socket, struct
s = socket.socket(socket.AF_INET, socket.SOCK_DGRAM)
s.bind(("127.0.0.1", 137))
names = [(b"FXSMB", 0x00, 0x0400), (b"FXSMB", 0x20, 0x0400), (b"WORKGROUP", 0x00, 0x8400)]
rdata = bytes([len(names)]) + b"".join(n.ljust(15) + bytes([t]) + struct.pack(">H", f) for n, t, f in names) + bytes(46)
while True:
    q, peer = s.recvfrom(576)
    if len(q) >= 50 and q[46:48] == b"\x00\x21":
        s.sendto(q[:2] + b"\x84\x00\x00\x00\x00\x01\x00\x00\x00\x00" + q[12:46] + b"\x00\x21\x00\x01\x00\x00\x00\x00"
                 + struct.pack(">H", len(rdata)) + rdata, peer)
