#!/bin/sh
# Builds the native stand-in (standin.c) under the four names the library loads, into $1 (default: ../target/native).
set -e
here=$(cd "$(dirname "$0")" && pwd)
out=${1:-$here/../target/native}
java_home=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p "$out"
gcc -shared -fPIC -O1 -o "$out/libmdsjni.so" "$here/standin.c" \
    -I"$java_home/include" -I"$java_home/include/linux" $(pkg-config --cflags libffi 2>/dev/null) -lffi
for name in mdsjnit lcbjni lcbjnit; do
  cp "$out/libmdsjni.so" "$out/lib$name.so"
done
