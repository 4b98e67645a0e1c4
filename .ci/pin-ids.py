#!/usr/bin/env python3
# Pins the ids of the resources under src/main/res to the values in the two hand-kept R classes.
#
# The code reads resources through com.nordenia.wlbmiddleware.R (MW) and
# com.nordenia.wlbstockmanage.R (SM), whose numeric ids are fixed in the sources, and through
# com.nordenia.wlbcommon.R / wlbcompanyplatform.R, which aapt generates. For all of them to
# name the same resource, every resource that res/ defines and that MW or SM knows gets its id
# from there: this script writes src/main/res/values/public.xml, which aapt honours. Ids that
# only a layout or menu creates with @+id/ are also declared in that file, because aapt rejects
# a public id for them otherwise. Resources that neither R class names are left to aapt.
#
# Run from the repository root after adding or renaming resources:  python3 .ci/pin-ids.py
# Exit code 0 when public.xml was written; warnings go to stderr.
import os
import re
import sys
import xml.etree.ElementTree as ET

RES = os.path.join("src", "main", "res")
PUBLIC = os.path.join(RES, "values", "public.xml")
R_SOURCES = [
	("SM", os.path.join("src", "main", "java", "com", "nordenia", "wlbstockmanage", "R.java")),
	("MW", os.path.join("src", "main", "java", "com", "nordenia", "wlbmiddleware", "R.java")),
]

# values/*.xml element -> resource type
VALUE_TAGS = {
	"string": "string", "string-array": "array", "integer-array": "array", "array": "array",
	"color": "color", "dimen": "dimen", "style": "style", "bool": "bool", "integer": "integer",
	"plurals": "plurals", "drawable": "drawable", "attr": "attr", "fraction": "fraction",
}

warnings = []


def warn(msg):
	warnings.append(msg)
	print("warning: " + msg, file=sys.stderr)


def strip_comments(src):
	src = re.sub(r"/\*.*?\*/", " ", src, flags=re.S)
	return re.sub(r"//[^\n]*", " ", src)


def class_bodies(src):
	"""Yields (name, body) for every `class NAME {` nested in the top-level R class."""
	for m in re.finditer(r"\bclass\s+(\w+)\s*\{", src):
		if m.group(1) == "R":
			continue
		depth, i = 1, m.end()
		while depth and i < len(src):
			if src[i] == "{":
				depth += 1
			elif src[i] == "}":
				depth -= 1
			i += 1
		yield m.group(1), src[m.end():i - 1]


def parse_r(path):
	"""Returns {type: {name: id}} from an R.java, blank finals included."""
	src = strip_comments(open(path, encoding="utf-8").read())
	result = {}
	for rtype, body in class_bodies(src):
		if rtype == "styleable":
			continue
		ids = {}
		# declarations with a value: int NAME = 0x7f...;
		for m in re.finditer(r"\bint\s+(\w+)\s*=\s*(0[xX][0-9a-fA-F]+|\d+)\s*;", body):
			ids[m.group(1)] = int(m.group(2), 0)
		# blank finals assigned in static { ... }
		for blk in re.finditer(r"\bstatic\s*\{(.*?)\}", body, re.S):
			for m in re.finditer(r"\b(\w+)\s*=\s*(0[xX][0-9a-fA-F]+|\d+)\s*;", blk.group(1)):
				ids[m.group(1)] = int(m.group(2), 0)
		result[rtype] = ids
	return result


def res_resources():
	"""Returns ({type: set(names)} for everything res/ defines (public.xml excluded),
	set of the id names that only layouts/menus declare with @+id/)."""
	found = {}
	plus_ids = set()

	def add(rtype, name):
		found.setdefault(rtype, set()).add(name)

	for d in sorted(os.listdir(RES)):
		full = os.path.join(RES, d)
		if not os.path.isdir(full):
			continue
		base = d.split("-")[0]
		for f in sorted(os.listdir(full)):
			path = os.path.join(full, f)
			if base == "values":
				if not f.endswith(".xml") or path == PUBLIC:
					continue
				for el in ET.parse(path).getroot():
					if not isinstance(el.tag, str):
						continue
					name = el.get("name")
					if not name:
						continue
					if el.tag == "item":
						if el.get("type"):
							add(el.get("type"), name)
					elif el.tag == "declare-styleable":
						for a in el.iter("attr"):
							if a.get("name") and ":" not in a.get("name") and a.get("format"):
								add("attr", a.get("name"))
					elif el.tag in VALUE_TAGS:
						add(VALUE_TAGS[el.tag], name)
				continue
			name = f.split(".")[0]
			add(base, name)
			if f.endswith(".xml"):
				# ids that layouts and menus declare with @+id/
				text = open(path, encoding="utf-8").read()
				for m in re.finditer(r"@\+id/(\w+)", text):
					plus_ids.add(m.group(1))
	plus_ids -= found.get("id", set())
	for name in plus_ids:
		add("id", name)
	return found, plus_ids


def main():
	if not os.path.isdir(RES):
		sys.exit("run from the repository root (no %s here)" % RES)
	rs = [(label, parse_r(path)) for label, path in R_SOURCES]
	defined, plus_ids = res_resources()

	# type byte per type, as the R classes use it
	type_byte = {}
	for label, r in rs:
		for rtype, ids in r.items():
			bytes_ = {v >> 16 for v in ids.values()}
			if len(bytes_) > 1:
				warn("%s R.%s mixes type ids %s" % (label, rtype, sorted(hex(b) for b in bytes_)))
			for b in bytes_:
				type_byte.setdefault(rtype, b)
				if type_byte[rtype] != b:
					warn("R.%s has type id 0x%x in %s but 0x%x elsewhere" % (rtype, b, label, type_byte[rtype]))
	owners = {}
	for rtype, b in type_byte.items():
		owners.setdefault(b, []).append(rtype)
	for b, ts in owners.items():
		if len(ts) > 1:
			warn("types %s share the type id 0x%x" % (", ".join(sorted(ts)), b))

	pinned = {}  # type -> {name: id}
	source = {}  # (type, name) -> "SM" or "MW"
	unpinned = 0
	for rtype in sorted(defined):
		for name in sorted(defined[rtype]):
			values = [(label, r.get(rtype, {}).get(name)) for label, r in rs]
			values = [(label, v) for label, v in values if v is not None]
			if not values:
				unpinned += 1
				continue
			label, value = values[0]  # SM first
			for other, v in values[1:]:
				if v != value:
					warn("%s/%s: %s has 0x%08x, %s has 0x%08x; using %s" % (rtype, name, label, value, other, v, label))
			if (value >> 16) != type_byte.get(rtype):
				warn("%s/%s: 0x%08x does not carry the type id 0x%x of R.%s; not pinned" % (rtype, name, value, type_byte.get(rtype, 0), rtype))
				continue
			if (value >> 24) != 0x7f:
				warn("%s/%s: 0x%08x is not an application id; not pinned" % (rtype, name, value))
				continue
			pinned.setdefault(rtype, {})[name] = value
			source[(rtype, name)] = label

	# ids must be unique within a type; on a clash the name SM gives the id to wins
	for rtype, entries in pinned.items():
		seen = {}
		for name in sorted(entries, key=lambda n: (entries[n], source[(rtype, n)] != "SM", n)):
			v = entries[name]
			if v in seen:
				warn("%s/%s and %s/%s both have 0x%08x; %s not pinned" % (rtype, seen[v], rtype, name, v, name))
				del entries[name]
			else:
				seen[v] = name

	lines = ['<?xml version="1.0" encoding="utf-8"?>',
		"<!-- Generated by .ci/pin-ids.py from the MW and SM R classes; do not edit, re-run the script. -->",
		"<resources>"]
	count = 0
	for rtype in sorted(pinned, key=lambda t: type_byte[t]):
		for name, value in sorted(pinned[rtype].items(), key=lambda kv: kv[1]):
			lines.append('    <public type="%s" name="%s" id="0x%08x" />' % (rtype, name, value))
			count += 1
	# aapt does not accept a public id for an id that only a layout creates with @+id/, so such
	# ids are declared here as well (values files may not declare an id twice).
	declared = sorted(n for n in pinned.get("id", {}) if n in plus_ids)
	if declared:
		lines.append("    <!-- ids that only layouts or menus declare (@+id/) -->")
	for name in declared:
		lines.append('    <item type="id" name="%s" />' % name)
	lines.append("</resources>")
	with open(PUBLIC, "w", encoding="utf-8") as out:
		out.write("\n".join(lines) + "\n")

	print("%s: %d ids pinned, %d resources left to aapt, %d warnings" % (PUBLIC, count, unpinned, len(warnings)))
	for rtype in sorted(pinned, key=lambda t: type_byte[t]):
		print("  %-9s 0x%x  %d" % (rtype, type_byte[rtype], len(pinned[rtype])))


if __name__ == "__main__":
	main()
