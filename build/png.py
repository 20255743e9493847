"""Writes a small solid-colour PNG placeholder: png.py OUT.png RRGGBB [SIZE]."""
import struct, sys, zlib

def png(path, rgb, size=48):
    r, g, b = (int(rgb[i:i + 2], 16) for i in (0, 2, 4))
    row = b"\0" + bytes([r, g, b]) * size
    raw = zlib.compress(row * size)
    def chunk(t, d):
        return struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xffffffff)
    data = b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0)) \
        + chunk(b"IDAT", raw) + chunk(b"IEND", b"")
    open(path, "wb").write(data)

if __name__ == "__main__":
    png(sys.argv[1], sys.argv[2], int(sys.argv[3]) if len(sys.argv) > 3 else 48)
