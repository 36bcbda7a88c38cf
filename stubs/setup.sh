#!/usr/bin/env bash
# Readies this machine for angela_client, as root: installs MariaDB and Redis from Debian's packages where
# they are missing, starts them, creates the database and user that client.conf names, loads the tbs schema
# and the example's data, and starts the Angela stand-in (stubs/Angela.java) in the background.
# Run again while all of that runs, it does no harm.
set -eu
cd "$(dirname "$0")/.."
if ! dpkg -s mariadb-server redis-server >/dev/null 2>&1; then
    apt-get update -q
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server redis-server
fi
mysqladmin ping >/dev/null 2>&1 || service mariadb start
redis-cli ping >/dev/null 2>&1 || service redis-server start
mysql -e "CREATE DATABASE IF NOT EXISTS angela;
    CREATE USER IF NOT EXISTS 'angela'@'localhost' IDENTIFIED BY 'angela';
    GRANT ALL ON angela.* TO 'angela'@'localhost';"
mysql angela < src/main/resources/tbs.sql
mysql angela < stubs/example.sql
listening() { (exec 3<>/dev/tcp/localhost/18090) 2>/dev/null; }
if ! listening; then
    mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
    nohup java -cp "$(cat target/classpath.txt)" stubs/Angela.java src/main/resources/client.conf \
        > target/angela-stub.log 2>&1 < /dev/null &
    for i in $(seq 60); do listening && break; sleep 1; done
    listening || { cat target/angela-stub.log; exit 1; }
fi
