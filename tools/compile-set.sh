#!/bin/bash
# Finds which sources compile today: javac over src/main/java + stubs/ + R, drop every file with an error,
# repeat until none is left; then writes that list into pom.xml's compiler <excludes>, grouped by part.
# usage: tools/compile-set.sh [--dry]   (--dry: print the list, leave pom.xml as it is)
# It builds R and unpacks the AARs in a folder of its own, so it can run beside other builds of this tree.
set -u
cd "$(dirname "$0")/.."
tmp=$(mktemp -d)
mvn -B -o -q generate-sources dependency:build-classpath -Dbuild.dir="$tmp/build" -Dmdep.outputFile="$tmp/cp" >/dev/null 2>&1 \
  || { echo "generate-sources failed: mvn -o generate-sources -Dbuild.dir=$tmp/build shows why" >&2; exit 1; }
cp="$tmp/build/classes:$(tr ':' '\n' < "$tmp/cp" | grep -v '\.aar$' | paste -sd:)"
: > "$tmp/excl"
for i in $(seq 1 40); do
  { find src/main/java -name '*.java' | sed 's|^src/main/java/||'; find stubs -name '*.java' | sed 's|^stubs/||'; } | sort > "$tmp/all"
  comm -23 "$tmp/all" <(sort -u "$tmp/excl") > "$tmp/keep"
  { sed 's|^|src/main/java/|' "$tmp/keep" | while read -r f; do [ -f "$f" ] && echo "$f" || echo "stubs/${f#src/main/java/}"; done
    find "$tmp/build/generated-sources/r" -name '*.java'; } > "$tmp/srcs"
  rm -rf "$tmp/out"; mkdir -p "$tmp/out"
  javac -J-Xmx3g -nowarn -proc:none -encoding UTF-8 -Xmaxerrs 1000000 -d "$tmp/out" -cp "$cp" @"$tmp/srcs" > "$tmp/log" 2>&1
  grep -oP '^(src/main/java|stubs)/\S+?\.java(?=:\d+: error)' "$tmp/log" | sed -E 's#^(src/main/java|stubs)/##' | sort -u > "$tmp/bad"
  n=$(wc -l < "$tmp/bad"); echo "pass $i: $(wc -l < "$tmp/keep") sources, $n with errors" >&2
  [ "$n" = 0 ] && break
  cat "$tmp/bad" >> "$tmp/excl"
done
sort -u "$tmp/excl" > "$tmp/list"
if [ "${1:-}" = --dry ]; then cat "$tmp/list"; else python3 tools/write-excludes.py "$tmp/list"; fi
rm -rf "$tmp"
