#!/usr/bin/env python3
"""Makes the short tones in src/main/res/raw (plain sine WAV files, 8 kHz, 16 bit, mono)."""
import math, os, struct, wave

RAW = os.path.join(os.path.dirname(__file__), "..", "src", "main", "res", "raw")
# name -> (frequencies in Hz, seconds): DTMF pairs for the keys, 425 Hz for the dial tone
KEYS = {"1": (697, 1209), "2": (697, 1336), "3": (697, 1477), "4": (770, 1209), "5": (770, 1336),
        "6": (770, 1477), "7": (852, 1209), "8": (852, 1336), "9": (852, 1477), "ast": (941, 1209),
        "0": (941, 1336), "hash": (941, 1477)}
TONES = {"dial_tone": ((425,), 1.0)}
TONES.update({"btn_" + k: (f, 0.15) for k, f in KEYS.items()})

def write(name, freqs, seconds, rate=8000):
    with wave.open(os.path.join(RAW, name + ".wav"), "wb") as w:
        w.setnchannels(1); w.setsampwidth(2); w.setframerate(rate)
        n = int(rate * seconds)
        w.writeframes(b"".join(struct.pack("<h", int(12000 / len(freqs) * sum(
            math.sin(2 * math.pi * f * i / rate) for f in freqs))) for i in range(n)))

if __name__ == "__main__":
    os.makedirs(RAW, exist_ok=True)
    for name, (freqs, seconds) in TONES.items():
        write(name, freqs, seconds)
