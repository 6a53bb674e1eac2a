#!/bin/bash
# Starts the SMB server the [net] tests talk to: Debian's samba on 127.0.0.1 only, with its own config under
# /tmp/filexpert-smb, share "share" (folder /tmp/filexpert-smb/share), user fxsmb / password fxsmb-pw, and the
# old SMB1 (NT1) dialect with NTLM logons that jCIFS 1.3 speaks. nmbd ignores loopback interfaces, so a small NetBIOS
# name responder (stubs/nbns_responder.py) answers the node status query the app's LAN scan sends to 127.0.0.1:137 with the server's name.
# Idempotent: when smbd and the responder already run with this config, it does nothing. Needs root (installs samba if missing).
set -eu
cd "$(dirname "$0")/.."
base=/tmp/filexpert-smb
conf=$base/smb.conf
if ! command -v smbd >/dev/null 2>&1; then
  export DEBIAN_FRONTEND=noninteractive
  apt-get update
  apt-get install -y samba
fi
mkdir -p "$base"/{share,private,lock,state,cache,run,log}
cat > "$conf.new" <<EOF
[global]
   server role = standalone server
   workgroup = WORKGROUP
   netbios name = FXSMB
   interfaces = 127.0.0.1/8
   bind interfaces only = yes
   server min protocol = NT1
   ntlm auth = yes
   map to guest = never
   passdb backend = tdbsam:$base/private/passdb.tdb
   private dir = $base/private
   lock directory = $base/lock
   state directory = $base/state
   cache directory = $base/cache
   pid directory = $base/run
   ncalrpc dir = $base/run/ncalrpc
   log file = $base/log/%m.log
   load printers = no
   printcap name = /dev/null
   disable spoolss = yes
[share]
   path = $base/share
   read only = no
   valid users = fxsmb
   create mask = 0666
   directory mask = 0777
EOF
running() { [ -f "$base/run/$1.pid" ] && kill -0 "$(cat "$base/run/$1.pid")" 2>/dev/null; }
if cmp -s "$conf" "$conf.new" && running smbd && running nbns; then
  rm -f "$conf.new"
  exit 0
fi
mv "$conf.new" "$conf"
id fxsmb >/dev/null 2>&1 || useradd -M -s /usr/sbin/nologin fxsmb
chmod 0777 "$base/share"
printf 'fxsmb-pw\nfxsmb-pw\n' | smbpasswd -c "$conf" -s -a fxsmb >/dev/null
for d in smbd nbns; do
  if running $d; then kill "$(cat "$base/run/$d.pid")"; sleep 1; fi
done
smbd -D -s "$conf"
setsid python3 stubs/nbns_responder.py </dev/null >"$base/log/nbns.log" 2>&1 &
echo $! > "$base/run/nbns.pid"
for i in $(seq 1 50); do
  (exec 3<>/dev/tcp/127.0.0.1/445) 2>/dev/null && break
  sleep 0.2
done
