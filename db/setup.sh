#!/usr/bin/env bash
# Brings up the Firebird server on localhost:3050 and the database the program reads.
# Run as root; safe to run again.
set -euo pipefail
cd "$(dirname "$0")/.."

# The password that Class_Conexao holds and the path that Class_Variaveis_Sped names.
SENHA=$(sed -n 's/.*String password = "\(.*\)";/\1/p' src/main/java/banco_de_dados/Class_Conexao.java)
BANCO=$(sed -n 's/.*FB_LOCAL = "\(.*\)";/\1/p' src/main/java/variaveis/Class_Variaveis_Sped.java)

if [ ! -x /usr/sbin/fbguard ] || ! command -v isql-fb >/dev/null || ! command -v xvfb-run >/dev/null; then
    export DEBIAN_FRONTEND=noninteractive
    apt-get update -qq
    apt-get install -y -qq firebird3.0-server xvfb >/dev/null
fi

escuta() { (exec 3<>/dev/tcp/127.0.0.1/3050) 2>/dev/null; }

if ! escuta; then
    # No server holds the security database yet, so SYSDBA's password is set in it directly.
    echo "create or alter user SYSDBA password '$SENHA';" \
        | runuser -u firebird -- isql-fb -q -user SYSDBA /var/lib/firebird/3.0/system/security3.fdb
    mkdir -p /run/firebird3.0
    chown firebird:firebird /run/firebird3.0
    runuser -u firebird -- /usr/sbin/fbguard -daemon -forever
    for _ in $(seq 30); do escuta && break; sleep 1; done
fi

if [ ! -f "$BANCO" ]; then
    { echo "create database 'localhost/3050:$BANCO' user 'SYSDBA' password '$SENHA' default character set WIN1252;"
      cat db/schema.sql; } | isql-fb -q -bail
fi
