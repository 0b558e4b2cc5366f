#!/bin/bash
# Builds dreamweb and runs all tests; installs (Debian packages, when missing) and starts the services they need.
set -e
cd "$(dirname "$0")"
need=""
command -v mariadbd >/dev/null || need="$need mariadb-server"
command -v redis-server >/dev/null || need="$need redis-server"
command -v rabbitmq-server >/dev/null || need="$need rabbitmq-server"
if [ -n "$need" ]; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq $need >/dev/null
fi
printf '[mysqld]\nlower_case_table_names=1\nbind-address=127.0.0.1\n' > /etc/mysql/mariadb.conf.d/99-dreamweb.cnf
if ! mariadb-admin ping >/dev/null 2>&1; then
  mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
  (mariadbd-safe >/dev/null 2>&1 &)
  for i in $(seq 60); do mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
fi
redis-cli ping >/dev/null 2>&1 || redis-server --daemonize yes --bind 127.0.0.1 --save '' >/dev/null
if ! rabbitmqctl -q status >/dev/null 2>&1; then
  rabbitmq-server -detached
  for i in $(seq 60); do rabbitmqctl -q await_startup >/dev/null 2>&1 && break; sleep 2; done
fi
mariadb -uroot <<'SQL'
DROP DATABASE IF EXISTS dreamweb;
CREATE DATABASE dreamweb CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'dreamweb'@'localhost' IDENTIFIED BY 'dreamweb';
CREATE USER IF NOT EXISTS 'dreamweb'@'127.0.0.1' IDENTIFIED BY 'dreamweb';
GRANT ALL ON dreamweb.* TO 'dreamweb'@'localhost';
GRANT ALL ON dreamweb.* TO 'dreamweb'@'127.0.0.1';
SQL
mariadb -uroot dreamweb < 001_dreamweb/src/main/resources/sql/schema.sql
mvn -B -ntp install
