#!/bin/sh
# Regenerates the game's data in src/main/assets from the readable sources under tools/.
set -e
cd "$(dirname "$0")/.."
rm -rf target/tools && mkdir -p target/tools
javac -encoding UTF-8 -d target/tools tools/src/*.java src/main/java/com/talriro/minigolfcommon/game/ResourceIDs.java
for gen in GenImages GenFonts GenTexts GenSounds Gen3D; do
	java -cp target/tools $gen src/main/assets
done
