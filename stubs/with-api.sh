#!/usr/bin/env bash
# 替身启动器：在本机 127.0.0.1:443 起 API 替身服务器（自签证书），跑完命令后关掉它
# 用法：bash stubs/with-api.sh <command...>   产物在 stubs/.run/（证书、truststore.p12、hosts、日志）
set -u
S="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"; R="$S/.run"; mkdir -p "$R"
[ $# -gt 0 ] || { echo "用法: bash stubs/with-api.sh <command...>" >&2; exit 2; }
up() { (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null; }
if [ ! -s "$R/truststore.p12" ] || [ ! -s "$R/server.key" ]; then
  command -v openssl >/dev/null || { echo "with-api: 需要 openssl（Debian 包 openssl）" >&2; exit 1; }
  rm -f "$R"/server.* "$R/truststore.p12"
  openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=novel-api.example \
    -addext "subjectAltName=DNS:novel-api.example,DNS:api.example,DNS:repo.example,IP:127.0.0.1" \
    -keyout "$R/server.key" -out "$R/server.crt" 2>/dev/null &&
  keytool -importcert -noprompt -alias api -file "$R/server.crt" -keystore "$R/truststore.p12" \
    -storetype PKCS12 -storepass changeit >/dev/null 2>&1 ||
  { echo "with-api: 生成证书/truststore 失败" >&2; rm -f "$R"/server.* "$R/truststore.p12"; exit 1; }
fi
printf '127.0.0.1 novel-api.example api.example repo.example\n127.0.0.1 localhost\n' > "$R/hosts"
if up; then echo "with-api: 端口 443 已被占用，拒绝启动（先停掉占用者）" >&2; exit 1; fi
echo "with-api: API 替身日志 -> $R/api_server.log"
python3 "$S/api_server.py" "$R/server.crt" "$R/server.key" 443 >>"$R/api_server.log" 2>&1 &
PID=$!
trap 'kill $PID 2>/dev/null; wait $PID 2>/dev/null' EXIT
trap 'exit 130' INT; trap 'exit 143' TERM
for i in $(seq 60); do up && break
  kill -0 $PID 2>/dev/null || { echo "with-api: 服务器启动即退出，见 $R/api_server.log" >&2; exit 1; }
  sleep 0.25; done
up || { echo "with-api: 15 秒内 443 端口未就绪，见 $R/api_server.log" >&2; exit 1; }
"$@"; exit $?
