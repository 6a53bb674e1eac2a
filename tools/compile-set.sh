#!/bin/bash
# Finds which sources compile today: javac over src/main/java + stubs/ + R, drop every file with an error,
# repeat until none is left; then writes that list into pom.xml's compiler <excludes>, grouped by part.
# usage: tools/compile-set.sh [--dry]   (--dry: print the list, leave pom.xml as it is; LOG=file keeps each pass of javac as file.N)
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
  rc=$?
  [ -n "${LOG:-}" ] && cp "$tmp/log" "$LOG.$i"
  grep -oP '^(src/main/java|stubs)/\S+?\.java(?=:\d+: error)' "$tmp/log" | sed -E 's#^(src/main/java|stubs)/##' | sort -u > "$tmp/bad"
  n=$(wc -l < "$tmp/bad"); echo "pass $i: $(wc -l < "$tmp/keep") sources, $n with errors" >&2
  if [ "$n" = 0 ] && [ "$rc" != 0 ]; then
    echo "javac failed without naming a file (pom.xml left as it is):" >&2; tail -5 "$tmp/log" >&2; rm -rf "$tmp"; exit 1
  fi
  [ "$n" = 0 ] && break
  cat "$tmp/bad" >> "$tmp/excl"
done
sort -u "$tmp/excl" > "$tmp/list"
# then the tests, against what compiled
: > "$tmp/texcl"
for i in $(seq 1 10); do
  find src/test/java -name '*.java' | sed 's|^src/test/java/||' | sort | comm -23 - <(sort -u "$tmp/texcl") > "$tmp/tkeep"
  [ -s "$tmp/tkeep" ] || break
  rm -rf "$tmp/tout"; mkdir -p "$tmp/tout"
  javac -J-Xmx2g -nowarn -proc:none -encoding UTF-8 -Xmaxerrs 100000 -d "$tmp/tout" -cp "$tmp/out:$tmp/build/test-classes:$cp" \
    $(sed 's|^|src/test/java/|' "$tmp/tkeep") > "$tmp/tlog" 2>&1
  grep -oP '^src/test/java/\S+?\.java(?=:\d+: error)' "$tmp/tlog" | sed 's#^src/test/java/##' | sort -u > "$tmp/tbad"
  [ -n "${LOG:-}" ] && cp "$tmp/tlog" "$LOG.test$i"
  [ -s "$tmp/tbad" ] || break
  echo "tests: $(wc -l < "$tmp/tbad") do not compile: $(tr '\n' ' ' < "$tmp/tbad")" >&2
  cat "$tmp/tbad" >> "$tmp/texcl"
done
sort -u "$tmp/texcl" > "$tmp/tlist"
if [ "${1:-}" = --dry ]; then cat "$tmp/list"; echo "tests:"; cat "$tmp/tlist"; else python3 tools/write-excludes.py "$tmp/list" "$tmp/tlist"; fi
rm -rf "$tmp"
