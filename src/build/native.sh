#!/bin/bash
# Builds the JNI half of com.obbebex.libxml2 into <build dir>/native (on java.library.path for tests and the start):
# libxml2.so with the JNI functions, linked to the system libxml2, and libiconv.so, an empty stand-in.
set -euo pipefail
base="$1"; out="$2/native"
mkdir -p "$out"
java_home=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
command -v xml2-config >/dev/null || { echo "xml2-config missing: apt-get install -y gcc libxml2-dev" >&2; exit 1; }
gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" $(xml2-config --cflags) \
    -Wl,-soname,libobbebex-xml2.so -o "$out/libxml2.so" "$base/src/main/c/libxml2_jni.c" $(xml2-config --libs)
gcc -shared -fPIC -o "$out/libiconv.so" "$base/stubs/native/iconv_stub.c"
