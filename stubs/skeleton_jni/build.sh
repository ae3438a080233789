#!/usr/bin/env bash
# Builds the stand-in for the native library skeleton_detection_jni (see skeleton_detection_jni.c) into target/native.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
out="$here/../../target/native"
java_home=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p "$out"
gcc -O2 -Wall -Wno-unused-parameter -shared -fPIC -I"$java_home/include" -I"$java_home/include/linux" \
  -o "$out/libskeleton_detection_jni.so" "$here/skeleton_detection_jni.c" -lm
