#!/usr/bin/env python3
"""Writes plain placeholder art: one solid shape per PNG in src/main/res/drawable.

Usage: make-art.py NAME=COLOR[:SHAPE] ...   COLOR as RRGGBB, SHAPE rect (default) or circle.
Example: make-art.py ic_call=2e7d32:circle ic_hangup=c62828:circle
"""
import os, struct, sys, zlib

DRAWABLE = os.path.join(os.path.dirname(__file__), "..", "src", "main", "res", "drawable")

def png(path, rgb, shape, size=32):
    rows = []
    c = (size - 1) / 2.0
    for y in range(size):
        row = b"\0"
        for x in range(size):
            inside = shape != "circle" or (x - c) ** 2 + (y - c) ** 2 <= (size / 2.0) ** 2
            row += bytes(rgb) + (b"\xff" if inside else b"\0")
        rows.append(row)
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    with open(path, "wb") as f:
        f.write(b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 6, 0, 0, 0))
                + chunk(b"IDAT", zlib.compress(b"".join(rows))) + chunk(b"IEND", b""))

if __name__ == "__main__":
    os.makedirs(DRAWABLE, exist_ok=True)
    for arg in sys.argv[1:]:
        name, spec = arg.split("=")
        color, _, shape = spec.partition(":")
        png(os.path.join(DRAWABLE, name + ".png"), bytes.fromhex(color), shape or "rect")
