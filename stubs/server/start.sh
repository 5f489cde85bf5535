#!/bin/sh
# Starts the stand-in server (stubs/server/server.py) in the background unless something already
# answers on 127.0.0.1:$STUB_PORT (default 8090), then waits up to 10 s until it answers.
# Output goes to $STUB_LOG (default /tmp/stub-server.log), the process id to $STUB_PID
# (default /tmp/stub-server.pid); stop it with: kill "$(cat /tmp/stub-server.pid)"
PORT="${STUB_PORT:-8090}"
LOG="${STUB_LOG:-/tmp/stub-server.log}"
PIDFILE="${STUB_PID:-/tmp/stub-server.pid}"
DIR="$(cd "$(dirname "$0")" && pwd)"

answers() {
    python3 -c "import urllib.request; urllib.request.urlopen('http://127.0.0.1:$PORT/_log/echo', timeout=1)" 2>/dev/null
}

if answers; then
    echo "stand-in server already answers on port $PORT"
    exit 0
fi
STUB_PORT="$PORT" nohup python3 "$DIR/server.py" >"$LOG" 2>&1 &
echo $! >"$PIDFILE"
for i in $(seq 1 50); do
    if answers; then
        echo "stand-in server started on port $PORT (pid $(cat "$PIDFILE"), log $LOG)"
        exit 0
    fi
    sleep 0.2
done
echo "stand-in server did not answer on port $PORT; see $LOG" >&2
exit 1
