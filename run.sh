#!/usr/bin/env bash
# Starts the editor. With no argument it opens cache_path from config.properties (data/cache/ by
# default) and first writes the sample cache there when data/cache/ holds none; with an argument it
# opens that cache folder.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP="target/classes:$(cat target/classpath.txt)"
if [ $# -eq 0 ] && [ ! -e data/cache/main_file_cache.dat2 ]; then
    java -cp "$CP" rs2.editor.sample.SampleCache data/cache/
fi
exec java -cp "$CP" rs2.editor.ui.InterfaceUI "$@"
