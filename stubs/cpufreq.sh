#!/usr/bin/env bash
# Device stand-in. A phone has /sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq, which
# ListUsageApp reads. Where this machine has none, the given command runs in a private mount
# namespace with a tmpfs over /sys/devices/system/cpu/cpu0 that holds it: the machine's own
# frequency in kHz where /proc/cpuinfo gives one, else 1 GHz. Where the file exists, the command
# runs as it is. Usage: bash stubs/cpufreq.sh COMMAND [ARGS...]
export FREQ_FILE=/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq
[ -e "$FREQ_FILE" ] && exec "$@"
khz=$(awk -F: '/cpu MHz/ { print int($2 * 1000); exit }' /proc/cpuinfo)
export FREQ_KHZ=${khz:-1000000}
exec unshare -m bash -c 'mount -t tmpfs cpufreq "${FREQ_FILE%/cpufreq/*}" &&
    mkdir "${FREQ_FILE%/*}" && echo "$FREQ_KHZ" > "$FREQ_FILE" && exec "$@"' cpufreq "$@"
