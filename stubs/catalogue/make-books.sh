#!/bin/bash
# Stand-in catalogue: makes the small books that the stand-in DAISY Online server (standin.DaisyOnlineServer)
# lends out. Everything is spoken and written here; nothing is fetched. The results are committed,
# so this only needs running again after a change.
# Needs Debian's espeak-ng, sox, libsox-fmt-mp3, lame and zip.
set -e
cd "$(dirname "$0")"
TMP=$(mktemp -d)
trap 'rm -rf "$TMP"' EXIT

# say OUT.wav TEXT: speech at 22.05 kHz mono
say() {
    espeak-ng -v en -s 150 -w "$TMP/raw.wav" "$2" < /dev/null
    sox "$TMP/raw.wav" -r 22050 -c 1 "$1" < /dev/null
}

# mp3 IN.wav OUT.mp3
mp3() {
    lame --quiet -m m -b 32 "$1" "$2" < /dev/null
}

# clock SECONDS: h:mm:ss
clock() {
    awk -v s="$1" 'BEGIN { s = int(s + 0.5); printf "%d:%02d:%02d", s / 3600, (s % 3600) / 60, s % 60 }'
}

add() {
    awk -v a="$1" -v b="$2" 'BEGIN { printf "%.3f", a + b }'
}

# cover ID COLOUR: a plain placeholder cover, one solid colour
cover() {
    mkdir -p covers
    python3 -c 'import sys, zlib, struct
w, h, rgb = 120, 180, bytes.fromhex(sys.argv[2])
c = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d))
raw = zlib.compress(b"".join(b"\0" + rgb * w for _ in range(h)), 9)
open(sys.argv[1], "wb").write(b"\x89PNG\r\n\x1a\n" + c(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0)) + c(b"IDAT", raw) + c(b"IEND", b""))' "covers/$1.png" "$2"
}

# daisy202 DIR UID TITLE AUTHOR DATE < sections
# A DAISY 2.02 audio book with an NCC (audioNcc): one SMIL and one mp3 per section. Each input line
# is LEVEL|HEADING|PAGE|BODY; the first heading is the title. PAGE starts a page after the heading.
daisy202() {
    local dir=$1 uid=$2 title=$3 author=$4 date=$5
    rm -rf "$dir"; mkdir -p "$dir"
    local n=0 total=0 pages=0 depth=1 body_html="" files=1
    while IFS='|' read -r level heading page text; do
        [ -z "$level" ] && continue
        n=$((n + 1)); local s; s=$(printf 's%02d' $n)
        [ "$level" -gt "$depth" ] && depth=$level
        say "$TMP/h.wav" "$heading."
        local hd; hd=$(soxi -D "$TMP/h.wav")
        local parts="$TMP/h.wav" pd=0 bd=0
        if [ -n "$page" ]; then
            say "$TMP/p.wav" "Page $page."; pd=$(soxi -D "$TMP/p.wav"); parts="$parts $TMP/p.wav"
            pages=$((pages + 1))
        fi
        if [ -n "$text" ]; then
            say "$TMP/b.wav" "$text"; bd=$(soxi -D "$TMP/b.wav"); parts="$parts $TMP/b.wav"
        fi
        sox $parts "$TMP/$s.wav" < /dev/null
        mp3 "$TMP/$s.wav" "$dir/$s.mp3"
        local dur; dur=$(soxi -D "$TMP/$s.wav")
        local class=""; [ $n -eq 1 ] && class=' class="title"'
        body_html="$body_html<h$level id=\"h$n\"$class><a href=\"$s.smil#par_h$n\">$heading</a></h$level>"$'\n'
        # the heading clip carries the body too when no page follows
        local hend; hend=$(add "$hd" 0)
        local pars="<par endsync=\"last\" id=\"par_h$n\">
<text src=\"ncc.html#h$n\" id=\"txt_h$n\"/>"
        if [ -n "$page" ]; then
            pars="$pars
<audio src=\"$s.mp3\" clip-begin=\"npt=0.000s\" clip-end=\"npt=${hend}s\" id=\"aud_h$n\"/>
</par>
<par endsync=\"last\" id=\"par_pg$page\">
<text src=\"ncc.html#pg$page\" id=\"txt_pg$page\"/>
<audio src=\"$s.mp3\" clip-begin=\"npt=${hend}s\" clip-end=\"npt=$(add "$dur" 0)s\" id=\"aud_pg$page\"/>
</par>"
            body_html="$body_html<span class=\"page-normal\" id=\"pg$page\"><a href=\"$s.smil#par_pg$page\">$page</a></span>"$'\n'
        else
            pars="$pars
<audio src=\"$s.mp3\" clip-begin=\"npt=0.000s\" clip-end=\"npt=$(add "$dur" 0)s\" id=\"aud_h$n\"/>
</par>"
        fi
        cat > "$dir/$s.smil" <<EOF
<?xml version="1.0" encoding="utf-8"?>
<smil>
<head>
<meta name="dc:format" content="Daisy 2.02"/>
<meta name="dc:identifier" content="$uid"/>
<meta name="dc:title" content="$title"/>
<meta name="ncc:generator" content="make-books.sh"/>
<meta name="ncc:totalElapsedTime" content="$(clock "$total")"/>
<meta name="ncc:timeInThisSmil" content="$(clock "$dur")"/>
<layout><region id="txtView"/></layout>
</head>
<body>
<seq id="seq_$s" dur="$(add "$dur" 0)s">
$pars
</seq>
</body>
</smil>
EOF
        total=$(add "$total" "$dur")
        files=$((files + 2))
    done
    cat > "$dir/ncc.html" <<EOF
<?xml version="1.0" encoding="utf-8"?>
<html xmlns="http://www.w3.org/1999/xhtml" lang="en" xml:lang="en">
<head>
<title>$title</title>
<meta http-equiv="Content-type" content="text/html; charset=utf-8"/>
<meta name="dc:creator" content="$author"/>
<meta name="dc:date" content="$date"/>
<meta name="dc:format" content="Daisy 2.02"/>
<meta name="dc:identifier" content="$uid"/>
<meta name="dc:language" content="en"/>
<meta name="dc:publisher" content="Stand-in Library"/>
<meta name="dc:title" content="$title"/>
<meta name="ncc:charset" content="utf-8"/>
<meta name="ncc:depth" content="$depth"/>
<meta name="ncc:files" content="$files"/>
<meta name="ncc:footnotes" content="0"/>
<meta name="ncc:generator" content="make-books.sh"/>
<meta name="ncc:kByteSize" content="$(( $(cat "$dir"/*.mp3 "$dir"/*.smil | wc -c) / 1024 ))"/>
<meta name="ncc:maxPageNormal" content="$pages"/>
<meta name="ncc:multimediaType" content="audioNcc"/>
<meta name="ncc:narrator" content="espeak-ng"/>
<meta name="ncc:pageFront" content="0"/>
<meta name="ncc:pageNormal" content="$pages"/>
<meta name="ncc:pageSpecial" content="0"/>
<meta name="ncc:prodNotes" content="0"/>
<meta name="ncc:setInfo" content="1 of 1"/>
<meta name="ncc:sidebars" content="0"/>
<meta name="ncc:tocItems" content="$((n + pages))"/>
<meta name="ncc:totalTime" content="$(clock "$total")"/>
</head>
<body>
$body_html</body>
</html>
EOF
    echo "$dir: $(awk -v t="$total" 'BEGIN { printf "%d", t + 0.5 }') s of audio"
}

daisy202 daisy-audio-1 standin-daisy-audio-1 "The Little Lighthouse" "Ann Example" 2021-03-14 <<'EOF'
1|The Little Lighthouse||By Ann Example.
1|Chapter One: The Harbour|1|A small harbour lay at the foot of the hill.
2|The Keeper||An old keeper lived in the lighthouse with a grey cat.
2|The Storm|2|One night the wind grew loud and the waves grew tall.
1|Chapter Two: Morning||In the morning the sea was calm again.
2|The Boats Return|3|One by one the boats came home.
EOF

rm -rf daisy-audio-1-sample; mkdir -p daisy-audio-1-sample
say "$TMP/sample.wav" "A sample from The Little Lighthouse. A small harbour lay at the foot of the hill."
mp3 "$TMP/sample.wav" daisy-audio-1-sample/sample.mp3

daisy202 bulletin-2024-05-01 standin-bulletin-2024-05-01 "Morning Bulletin, 1 May 2024" "Stand-in News Desk" 2024-05-01 <<'EOF'
1|Morning Bulletin, first of May||
1|Weather||Dry and bright, with a light breeze.
EOF

daisy202 bulletin-2024-05-02 standin-bulletin-2024-05-02 "Morning Bulletin, 2 May 2024" "Stand-in News Desk" 2024-05-02 <<'EOF'
1|Morning Bulletin, second of May||
1|Weather||Showers in the afternoon.
EOF

# A two-volume DAISY 2.02 book made of daisy-audio-1's sections (its SMIL files and, as links, its
# mp3 files): a discinfo.html names the volumes, each volume is a folder with an NCC of its own.
rm -rf daisy-volumes-1; mkdir -p daisy-volumes-1
volume() {
    local v=$1 dir=daisy-volumes-1/vol$1; shift
    mkdir -p "$dir"
    local body=""
    for s in "$@"; do
        cp "daisy-audio-1/$s.smil" "$dir/"
        ln -s "../../daisy-audio-1/$s.mp3" "$dir/$s.mp3"
        body="$body$(grep "href=\"$s.smil#" daisy-audio-1/ncc.html)"$'\n'
    done
    sed -e '/<body>/,$d' -e "s|<meta name=\"ncc:setInfo\" content=\"1 of 1\"/>|<meta name=\"ncc:setInfo\" content=\"$v of 2\"/>|" daisy-audio-1/ncc.html > "$dir/ncc.html"
    printf '<body>\n%s</body>\n</html>\n' "$body" >> "$dir/ncc.html"
}
volume 1 s01 s02
volume 2 s05 s06
cat > daisy-volumes-1/discinfo.html <<'EOF'
<?xml version="1.0" encoding="utf-8"?>
<html xmlns="http://www.w3.org/1999/xhtml" lang="en" xml:lang="en">
<head>
<title>The Little Lighthouse</title>
<meta http-equiv="Content-type" content="text/html; charset=utf-8"/>
</head>
<body>
<p><a href="vol1/ncc.html">The Little Lighthouse, volume 1</a></p>
<p><a href="vol2/ncc.html">The Little Lighthouse, volume 2</a></p>
</body>
</html>
EOF

# A text-only DAISY 3 book (DTBook with an NCX and SMIL without audio)
rm -rf daisy-text-1; mkdir -p daisy-text-1
cat > daisy-text-1/garden.opf <<'EOF'
<?xml version="1.0" encoding="utf-8"?>
<package xmlns="http://openebook.org/namespaces/oeb-package/1.0/" unique-identifier="uid">
<metadata>
<dc-metadata xmlns:dc="http://purl.org/dc/elements/1.1/" xmlns:oebpackage="http://openebook.org/namespaces/oeb-package/1.0/">
<dc:Title>Garden Notes</dc:Title>
<dc:Creator>Ben Sample</dc:Creator>
<dc:Publisher>Stand-in Library</dc:Publisher>
<dc:Date>2022-06-01</dc:Date>
<dc:Format>ANSI/NISO Z39.86-2005</dc:Format>
<dc:Identifier id="uid">standin-daisy-text-1</dc:Identifier>
<dc:Language>en</dc:Language>
</dc-metadata>
<x-metadata>
<meta name="dtb:multimediaType" content="textNCX"/>
<meta name="dtb:multimediaContent" content="text"/>
<meta name="dtb:totalTime" content="0:00:00"/>
</x-metadata>
</metadata>
<manifest>
<item id="opf" href="garden.opf" media-type="text/xml"/>
<item id="ncx" href="garden.ncx" media-type="application/x-dtbncx+xml"/>
<item id="smil" href="garden.smil" media-type="application/smil"/>
<item id="xml" href="garden.xml" media-type="application/x-dtbook+xml"/>
</manifest>
<spine>
<itemref idref="smil"/>
</spine>
</package>
EOF
cat > daisy-text-1/garden.xml <<'EOF'
<?xml version="1.0" encoding="utf-8"?>
<dtbook xmlns="http://www.daisy.org/z3986/2005/dtbook/" version="2005-3" xml:lang="en">
<head>
<meta name="dtb:uid" content="standin-daisy-text-1"/>
<meta name="dc:Title" content="Garden Notes"/>
<meta name="dc:Creator" content="Ben Sample"/>
<meta name="dc:Language" content="en"/>
</head>
<book>
<frontmatter>
<doctitle id="doctitle" smilref="garden.smil#s_doctitle">Garden Notes</doctitle>
<docauthor id="docauthor" smilref="garden.smil#s_docauthor">Ben Sample</docauthor>
</frontmatter>
<bodymatter>
<level1 id="spring">
<h1 id="h_spring" smilref="garden.smil#s_h_spring">Spring</h1>
<pagenum id="page1" page="normal" smilref="garden.smil#s_page1">1</pagenum>
<p id="p_spring" smilref="garden.smil#s_p_spring">The soil wakes up slowly after the frost.</p>
<level2 id="seeds">
<h2 id="h_seeds" smilref="garden.smil#s_h_seeds">Seeds</h2>
<p id="p_seeds" smilref="garden.smil#s_p_seeds">Sow peas and beans in short rows.</p>
</level2>
<level2 id="watering">
<h2 id="h_watering" smilref="garden.smil#s_h_watering">Watering</h2>
<pagenum id="page2" page="normal" smilref="garden.smil#s_page2">2</pagenum>
<p id="p_watering" smilref="garden.smil#s_p_watering">Water in the evening, at the roots.</p>
</level2>
</level1>
<level1 id="summer">
<h1 id="h_summer" smilref="garden.smil#s_h_summer">Summer</h1>
<pagenum id="page3" page="normal" smilref="garden.smil#s_page3">3</pagenum>
<p id="p_summer" smilref="garden.smil#s_p_summer">Long days bring flowers and weeds alike.</p>
<level2 id="harvest">
<h2 id="h_harvest" smilref="garden.smil#s_h_harvest">Harvest</h2>
<p id="p_harvest" smilref="garden.smil#s_p_harvest">Pick the beans while they are young.</p>
</level2>
</level1>
</bodymatter>
</book>
</dtbook>
EOF
{
    echo '<?xml version="1.0" encoding="utf-8"?>'
    echo '<smil xmlns="http://www.w3.org/2001/SMIL20/">'
    echo '<head>'
    echo '<meta name="dtb:uid" content="standin-daisy-text-1"/>'
    echo '<meta name="dtb:generator" content="make-books.sh"/>'
    echo '<meta name="dtb:totalElapsedTime" content="0:00:00"/>'
    echo '<customAttributes><customTest id="pagenum" defaultState="false" override="visible"/></customAttributes>'
    echo '</head>'
    echo '<body>'
    echo '<seq id="mseq" fill="remove">'
    for id in doctitle docauthor h_spring page1 p_spring h_seeds p_seeds h_watering page2 p_watering h_summer page3 p_summer h_harvest p_harvest; do
        case $id in
            page*) echo "<par id=\"s_$id\" customTest=\"pagenum\"><text src=\"garden.xml#$id\"/></par>" ;;
            *) echo "<par id=\"s_$id\"><text src=\"garden.xml#$id\"/></par>" ;;
        esac
    done
    echo '</seq>'
    echo '</body>'
    echo '</smil>'
} > daisy-text-1/garden.smil
cat > daisy-text-1/garden.ncx <<'EOF'
<?xml version="1.0" encoding="utf-8"?>
<ncx xmlns="http://www.daisy.org/z3986/2005/ncx/" version="2005-1" xml:lang="en">
<head>
<meta name="dtb:uid" content="standin-daisy-text-1"/>
<meta name="dtb:depth" content="2"/>
<meta name="dtb:generator" content="make-books.sh"/>
<meta name="dtb:totalPageCount" content="3"/>
<meta name="dtb:maxPageNumber" content="3"/>
</head>
<docTitle><text>Garden Notes</text></docTitle>
<docAuthor><text>Ben Sample</text></docAuthor>
<navMap>
<navPoint id="nav_spring" class="level1" playOrder="1">
<navLabel><text>Spring</text></navLabel><content src="garden.smil#s_h_spring"/>
<navPoint id="nav_seeds" class="level2" playOrder="3">
<navLabel><text>Seeds</text></navLabel><content src="garden.smil#s_h_seeds"/>
</navPoint>
<navPoint id="nav_watering" class="level2" playOrder="4">
<navLabel><text>Watering</text></navLabel><content src="garden.smil#s_h_watering"/>
</navPoint>
</navPoint>
<navPoint id="nav_summer" class="level1" playOrder="6">
<navLabel><text>Summer</text></navLabel><content src="garden.smil#s_h_summer"/>
<navPoint id="nav_harvest" class="level2" playOrder="8">
<navLabel><text>Harvest</text></navLabel><content src="garden.smil#s_h_harvest"/>
</navPoint>
</navPoint>
</navMap>
<pageList>
<pageTarget id="pt_1" type="normal" value="1" playOrder="2"><navLabel><text>1</text></navLabel><content src="garden.smil#s_page1"/></pageTarget>
<pageTarget id="pt_2" type="normal" value="2" playOrder="5"><navLabel><text>2</text></navLabel><content src="garden.smil#s_page2"/></pageTarget>
<pageTarget id="pt_3" type="normal" value="3" playOrder="7"><navLabel><text>3</text></navLabel><content src="garden.smil#s_page3"/></pageTarget>
</pageList>
</ncx>
EOF

# An EPUB 3 with a navigation document, three chapters and a page list
rm -rf "$TMP/epub" epub-1; mkdir -p "$TMP/epub/META-INF" "$TMP/epub/OEBPS" epub-1
printf 'application/epub+zip' > "$TMP/epub/mimetype"
cat > "$TMP/epub/META-INF/container.xml" <<'EOF'
<?xml version="1.0" encoding="utf-8"?>
<container version="1.0" xmlns="urn:oasis:names:tc:opendocument:xmlns:container">
<rootfiles><rootfile full-path="OEBPS/package.opf" media-type="application/oebps-package+xml"/></rootfiles>
</container>
EOF
cat > "$TMP/epub/OEBPS/package.opf" <<'EOF'
<?xml version="1.0" encoding="utf-8"?>
<package xmlns="http://www.idpf.org/2007/opf" version="3.0" unique-identifier="uid" xml:lang="en">
<metadata xmlns:dc="http://purl.org/dc/elements/1.1/">
<dc:identifier id="uid">standin-epub-1</dc:identifier>
<dc:title>Three Short Walks</dc:title>
<dc:creator>Cora Placeholder</dc:creator>
<dc:language>en</dc:language>
<dc:publisher>Stand-in Library</dc:publisher>
<dc:date>2023-09-10</dc:date>
<meta property="dcterms:modified">2024-01-01T00:00:00Z</meta>
</metadata>
<manifest>
<item id="nav" href="nav.xhtml" media-type="application/xhtml+xml" properties="nav"/>
<item id="ch1" href="ch1.xhtml" media-type="application/xhtml+xml"/>
<item id="ch2" href="ch2.xhtml" media-type="application/xhtml+xml"/>
<item id="ch3" href="ch3.xhtml" media-type="application/xhtml+xml"/>
</manifest>
<spine>
<itemref idref="ch1"/>
<itemref idref="ch2"/>
<itemref idref="ch3"/>
</spine>
</package>
EOF
# chapter FILE TITLE PAGE SUBHEADING TEXT TEXT2
chapter() {
    cat > "$TMP/epub/OEBPS/$1" <<EOF
<?xml version="1.0" encoding="utf-8"?>
<html xmlns="http://www.w3.org/1999/xhtml" xmlns:epub="http://www.idpf.org/2007/ops" lang="en" xml:lang="en">
<head><title>$2</title></head>
<body>
<section epub:type="chapter" id="${1%.xhtml}">
<span epub:type="pagebreak" role="doc-pagebreak" id="page$3" title="$3"/>
<h1>$2</h1>
<p>$5</p>
<section id="${1%.xhtml}-2">
<h2>$4</h2>
<p>$6</p>
</section>
</section>
</body>
</html>
EOF
}
chapter ch1.xhtml "The River Path" 1 "Starting Out" "The path follows the river past the mill." "Bring water and a map."
chapter ch2.xhtml "The Hill Road" 2 "At the Top" "The road climbs in wide bends between the fields." "From the top you can see the sea."
chapter ch3.xhtml "The Old Wood" 3 "Going Home" "Oaks and beeches shade the old wood all summer." "The last stretch leads back to the village."
cat > "$TMP/epub/OEBPS/nav.xhtml" <<'EOF'
<?xml version="1.0" encoding="utf-8"?>
<html xmlns="http://www.w3.org/1999/xhtml" xmlns:epub="http://www.idpf.org/2007/ops" lang="en" xml:lang="en">
<head><title>Three Short Walks</title></head>
<body>
<nav epub:type="toc" id="toc">
<h1>Contents</h1>
<ol>
<li><a href="ch1.xhtml#ch1">The River Path</a><ol><li><a href="ch1.xhtml#ch1-2">Starting Out</a></li></ol></li>
<li><a href="ch2.xhtml#ch2">The Hill Road</a><ol><li><a href="ch2.xhtml#ch2-2">At the Top</a></li></ol></li>
<li><a href="ch3.xhtml#ch3">The Old Wood</a><ol><li><a href="ch3.xhtml#ch3-2">Going Home</a></li></ol></li>
</ol>
</nav>
<nav epub:type="page-list" id="page-list" hidden="">
<ol>
<li><a href="ch1.xhtml#page1">1</a></li>
<li><a href="ch2.xhtml#page2">2</a></li>
<li><a href="ch3.xhtml#page3">3</a></li>
</ol>
</nav>
<nav epub:type="landmarks" id="landmarks" hidden="">
<ol><li><a epub:type="bodymatter" href="ch1.xhtml">Start</a></li></ol>
</nav>
</body>
</html>
EOF
(cd "$TMP/epub" && touch -d 2024-01-01 mimetype META-INF/* OEBPS/* && zip -q -X -0 book.epub mimetype && zip -q -X -D -r book.epub META-INF OEBPS)
mv "$TMP/epub/book.epub" epub-1/three-short-walks.epub
cp "$TMP/epub/META-INF/container.xml" "$TMP/container.xml"

# An EPUB 3 with a media overlay: one chapter read by the recording of daisy-audio-1's first chapter
rm -rf "$TMP/epub" epub-2; mkdir -p "$TMP/epub/META-INF" "$TMP/epub/OEBPS" epub-2
clips=($(grep -o 'clip-[a-z]*="npt=[0-9.]*s"' daisy-audio-1/s02.smil | grep -o '[0-9.]*[0-9]'))
printf 'application/epub+zip' > "$TMP/epub/mimetype"
cp "$TMP/container.xml" "$TMP/epub/META-INF/container.xml"
cp daisy-audio-1/s02.mp3 "$TMP/epub/OEBPS/ch1.mp3"
cat > "$TMP/epub/OEBPS/package.opf" <<EOF
<?xml version="1.0" encoding="utf-8"?>
<package xmlns="http://www.idpf.org/2007/opf" version="3.0" unique-identifier="uid" xml:lang="en">
<metadata xmlns:dc="http://purl.org/dc/elements/1.1/">
<dc:identifier id="uid">standin-epub-2</dc:identifier>
<dc:title>The Harbour, Read Aloud</dc:title>
<dc:creator>Ann Example</dc:creator>
<dc:language>en</dc:language>
<meta property="dcterms:modified">2024-01-01T00:00:00Z</meta>
<meta property="media:duration" refines="#ch1-overlay">${clips[3]}s</meta>
<meta property="media:duration">${clips[3]}s</meta>
</metadata>
<manifest>
<item id="nav" href="nav.xhtml" media-type="application/xhtml+xml" properties="nav"/>
<item id="ch1" href="ch1.xhtml" media-type="application/xhtml+xml" media-overlay="ch1-overlay"/>
<item id="ch1-overlay" href="ch1.smil" media-type="application/smil+xml"/>
<item id="ch1-audio" href="ch1.mp3" media-type="audio/mpeg"/>
</manifest>
<spine><itemref idref="ch1"/></spine>
</package>
EOF
cat > "$TMP/epub/OEBPS/ch1.xhtml" <<'EOF'
<?xml version="1.0" encoding="utf-8"?>
<html xmlns="http://www.w3.org/1999/xhtml" lang="en" xml:lang="en">
<head><title>Chapter One: The Harbour</title></head>
<body>
<h1 id="heading">Chapter One: The Harbour</h1>
<p id="text">Page 1. A small harbour lay at the foot of the hill.</p>
</body>
</html>
EOF
cat > "$TMP/epub/OEBPS/ch1.smil" <<EOF
<?xml version="1.0" encoding="utf-8"?>
<smil xmlns="http://www.w3.org/ns/SMIL" xmlns:epub="http://www.idpf.org/2007/ops" version="3.0">
<body>
<seq epub:textref="ch1.xhtml">
<par id="par-heading"><text src="ch1.xhtml#heading"/><audio src="ch1.mp3" clipBegin="${clips[0]}s" clipEnd="${clips[1]}s"/></par>
<par id="par-text"><text src="ch1.xhtml#text"/><audio src="ch1.mp3" clipBegin="${clips[2]}s" clipEnd="${clips[3]}s"/></par>
</seq>
</body>
</smil>
EOF
cat > "$TMP/epub/OEBPS/nav.xhtml" <<'EOF'
<?xml version="1.0" encoding="utf-8"?>
<html xmlns="http://www.w3.org/1999/xhtml" xmlns:epub="http://www.idpf.org/2007/ops" lang="en" xml:lang="en">
<head><title>The Harbour, Read Aloud</title></head>
<body>
<nav epub:type="toc" id="toc"><ol><li><a href="ch1.xhtml#heading">Chapter One: The Harbour</a></li></ol></nav>
</body>
</html>
EOF
(cd "$TMP/epub" && touch -d 2024-01-01 mimetype META-INF/* OEBPS/* && zip -q -X -0 book.epub mimetype && zip -q -X -D -r book.epub META-INF OEBPS)
mv "$TMP/epub/book.epub" epub-2/the-harbour-read-aloud.epub


# A two-page PDF written by hand: objects, then an xref table of their byte offsets
rm -rf pdf-1; mkdir -p pdf-1
pdf=pdf-1/plain-leaflet.pdf
page_text() {
    printf 'BT /F1 24 Tf 72 720 Td (%s) Tj 0 -36 Td /F1 14 Tf (%s) Tj ET' "$1" "$2"
}
c1=$(page_text "A Plain Leaflet" "Page one: the leaflet is short on purpose.")
c2=$(page_text "Second Page" "Page two: thank you for reading.")
objs=(
    "<< /Type /Catalog /Pages 2 0 R >>"
    "<< /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 >>"
    "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 5 0 R >> >> /Contents 6 0 R >>"
    "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 5 0 R >> >> /Contents 7 0 R >>"
    "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"
    "<< /Length ${#c1} >>
stream
$c1
endstream"
    "<< /Length ${#c2} >>
stream
$c2
endstream"
    "<< /Title (A Plain Leaflet) /Author (Dana Filler) >>"
)
printf '%%PDF-1.4\n' > "$pdf"
offsets=()
for i in "${!objs[@]}"; do
    offsets+=("$(stat -c %s "$pdf")")
    printf '%d 0 obj\n%s\nendobj\n' $((i + 1)) "${objs[$i]}" >> "$pdf"
done
xref=$(stat -c %s "$pdf")
{
    printf 'xref\n0 %d\n0000000000 65535 f \n' $((${#objs[@]} + 1))
    for o in "${offsets[@]}"; do printf '%010d 00000 n \n' "$o"; done
    printf 'trailer\n<< /Size %d /Root 1 0 R /Info 8 0 R >>\nstartxref\n%d\n%%%%EOF\n' $((${#objs[@]} + 1)) "$xref"
} >> "$pdf"

cover daisy-audio-1 1565C0
cover daisy-text-1 2E7D32
cover epub-1 C62828
cover pdf-1 6A1B9A
cover periodical-1 EF6C00
du -sh .
