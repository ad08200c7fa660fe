#!/usr/bin/env bash
# Builds the native-core stand-ins (stubs/native) into target/native: libmxtp.so and libmxisdkcore.so,
# with gcc and the JDK's include folder. Argument: the JDK home (Maven's java.home).
set -euo pipefail
jdk="${1:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}"
[ -f "$jdk/include/jni.h" ] || jdk="$(dirname "$jdk")"
out=target/native
mkdir -p "$out"
for lib in mxtp mxisdkcore; do
  src=stubs/native/$lib.c
  if [ ! -f "$out/lib$lib.so" ] || [ "$src" -nt "$out/lib$lib.so" ]; then
    gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" -o "$out/lib$lib.so" "$src"
  fi
done
