#!/bin/sh
# Writes the game's sounds (src/main/assets/noises/*.ogg), each a short plain tone, with sox
# (apt-get install sox libsox-fmt-all). Run from the project root: sh tools/gen_sounds.sh
set -e
mkdir -p src/main/assets/noises && cd src/main/assets/noises
tone() { # name seconds sox-synth-args...
    name=$1 len=$2; shift 2
    sox -R -n -r 22050 -c 1 -C 0 "$name.ogg" synth "$len" "$@" fade 0.01 "$len" 0.05 vol 0.5
}
tone menu 1.5 sine 440
tone level_1_3_5 1.5 sine 330
tone level_2_4_6 1.5 sine 392
tone level_7_10_16 1.5 sine 294
tone victory 0.8 sine 440-880
tone death 0.8 sine 400-100
tone button 0.08 square 1000
tone fireball 0.3 square 600-150
