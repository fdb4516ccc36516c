#!/usr/bin/env bash
# Placeholder art: remakes the image-only buttons' PNGs in src/main/res/drawable as solid shapes with a word (ImageMagick).
set -euo pipefail
cd "$(dirname "$0")/../src/main/res/drawable"
CONVERT=${CONVERT:-/usr/bin/convert}
FONT=/usr/share/fonts/truetype/dejavu/DejaVuSansCondensed-Bold.ttf

# art NAME WIDTHxHEIGHT BACKGROUND TEXT-COLOUR POINTSIZE [WORD]
# Twice the size in pixels that the view shows in dp. Without a word, a plain solid shape.
art() {
	local name=$1 size=$2 bg=$3 fg=$4 points=$5 word=${6:-}
	local args=(-size "$size" "xc:$bg")
	if [ -n "$word" ]; then
		local w=$("$CONVERT" -font "$FONT" -pointsize "$points" "label:$word" -format %w info:)
		if [ "$w" -gt $((${size%x*} - 4)) ]; then echo "$name: \"$word\" is too wide for $size" >&2; exit 1; fi
		args+=(-font "$FONT" -pointsize "$points" -fill "$fg" -gravity center -annotate +0+0 "$word")
	fi
	"$CONVERT" "${args[@]}" -strip -colors 16 -define png:exclude-chunks=date,time "PNG8:$name.png"
}

# Top bars (32dp, the image is the view's background)
art button_menu_home 64x64 '#B133AF' white 20 Home
art button_prev 64x64 '#B1A333' black 20 Back
art button_add 64x64 '#B1333E' white 20 Add
art button_save 64x64 '#3337B1' white 20 Save
art button_edit 64x64 '#94B133' black 20 Edit
# PIN pad's clear key (48x32dp)
art icon_key_back_clear_black 96x64 '#B1339A' white 26 Clear
# Delete buttons: map and calendar import times (48x32dp)
art icon_delete 96x64 '#B17D33' black 24 Delete
# Status: the list rows' icon and the inline picker (40x24dp); each its own colour
art icon_status_plan 80x48 '#8133B1' white 18 Plan
art icon_status_processing 80x48 '#E8A820' black 18 Doing
art icon_status_complete 80x48 '#337FB1' white 18 Done
art icon_status_cancel 80x48 '#B16433' white 18 Cancel
# Widget buttons (34x20dp); white ones for a dark widget, gray ones for a light one
for shade in gray white; do
	if [ $shade = gray ]; then c=(D674A5 A474D6 D674B4 D674AF D68374 74B7D6); else c=(EDC3D8 D8C3ED EDC3DF EDC3DC EDCAC3 C3E0ED); fi
	art widget_button_before_$shade 68x40 "#${c[0]}" black 18 Prev
	art widget_button_next_$shade 68x40 "#${c[1]}" black 18 Next
	art widget_button_register_$shade 68x40 "#${c[2]}" black 18 New
	art widget_button_setting_$shade 68x40 "#${c[3]}" black 18 Set
	art widget_button_up_$shade 68x40 "#${c[4]}" black 18 Up
	art widget_button_down_$shade 68x40 "#${c[5]}" black 18 Down
done
# Backup location (96dp)
art sdcard 192x192 '#E67E22' black 36 'SD card'
art dropbox 192x192 '#007EE5' white 36 Dropbox
# Lock and auto-import toggle (64x32dp): on and off told apart by colour and word
art toggle_btn_bg_on 128x64 '#1E823C' white 28 On
art toggle_btn_bg_off 128x64 '#C8C8C8' black 28 Off
# The common button under black text (its Button shows the word): light, pressed a different light
art button_common_bg 48x48 '#96B4EB' black 0
art button_common_select_bg 48x48 '#E6CD78' black 0
