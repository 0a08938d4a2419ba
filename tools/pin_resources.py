#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml and ids.xml from R.java and the resources in src/main/res.

R.java is the app's one R class, so every resource written under src/main/res must get the id
that R.java gives it. Run from the project root after adding or removing a resource:
    python3 tools/pin_resources.py
Every id of R.java is declared in ids.xml and pinned. A resource that R.java lacks (one reached
only by name at run time) is pinned after the last id R.java uses for its type.
"""
import os
import re
import xml.etree.ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RES = os.path.join(ROOT, "src/main/res")
R_JAVA = os.path.join(ROOT, "src/main/java/com/talvatia/solutionist/artistry/R.java")
GENERATED = ("public.xml", "ids.xml")
VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "style": "style",
              "integer": "integer", "bool": "bool", "attr": "attr", "string-array": "array",
              "integer-array": "array", "array": "array", "plurals": "plurals", "drawable": "drawable"}


def r_java():
    ids, kind = {}, None
    for line in open(R_JAVA, encoding="utf-8"):
        m = re.search(r"class\s+(\w+)\s*\{", line)
        if m:
            kind = m.group(1)
            continue
        m = re.search(r"int\s+(\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;", line)
        if m and kind not in (None, "styleable", "R"):
            ids[(kind, m.group(1))] = int(m.group(2), 0)
    return ids


def written():
    found = set()
    for folder in sorted(os.listdir(RES)):
        kind = folder.split("-")[0]
        for name in sorted(os.listdir(os.path.join(RES, folder))):
            path = os.path.join(RES, folder, name)
            if kind != "values":
                found.add((kind, name.split(".")[0]))
                continue
            if name in GENERATED:
                continue
            for el in ET.parse(path).getroot():
                tag = el.get("type") if el.tag == "item" else el.tag
                if el.tag == "declare-styleable":
                    found.update(("attr", a.get("name")) for a in el if ":" not in a.get("name"))
                elif tag in VALUE_TAGS and ":" not in el.get("name", ":"):
                    found.add((VALUE_TAGS[tag], el.get("name")))
    return found


def main():
    ids = r_java()
    found = written() | {k for k in ids if k[0] == "id"}
    last = {}
    for (kind, _), value in ids.items():
        last[kind] = max(last.get(kind, 0), value)
    pins = []
    for kind, name in sorted(found):
        if (kind, name) not in ids:
            if kind not in last:
                last[kind] = max(last.values()) + 0x10000 & 0xffff0000 | 0xffff
            last[kind] += 1
            ids[(kind, name)] = last[kind]
        pins.append('    <public type="%s" name="%s" id="0x%08x"/>' % (kind, name, ids[(kind, name)]))
    with open(os.path.join(RES, "values/public.xml"), "w") as out:
        out.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<!-- Written by tools/pin_resources.py -->\n"
                  "<resources>\n%s\n</resources>\n" % "\n".join(pins))
    with open(os.path.join(RES, "values/ids.xml"), "w") as out:
        out.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<!-- Written by tools/pin_resources.py -->\n"
                  "<resources>\n%s\n</resources>\n" % "\n".join(
                      '    <item type="id" name="%s"/>' % n for k, n in sorted(found) if k == "id"))


if __name__ == "__main__":
    main()
