"""Writes each library's R.java from its own R.txt, with the ids that aapt gave the app (app R.txt).

Usage: library-r.py APP_R_TXT OUT_DIR PACKAGE=LIBRARY_R_TXT...
"""
import os
import sys


def read_symbols(path):
    symbols = {}
    with open(path) as f:
        for line in f:
            parts = line.split(None, 3)
            if len(parts) == 4:
                symbols[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return symbols


def main():
    app = read_symbols(sys.argv[1])
    out = sys.argv[2]
    done = set()
    for arg in sys.argv[3:]:
        package, path = arg.split('=', 1)
        if package in done or package == 'com.eltara.app':
            continue
        done.add(package)
        by_type = {}
        for (kind, name) in read_symbols(path):
            if (kind, name) in app:
                by_type.setdefault(kind, []).append(name)
        folder = os.path.join(out, *package.split('.'))
        os.makedirs(folder, exist_ok=True)
        with open(os.path.join(folder, 'R.java'), 'w') as f:
            f.write('package %s;\n\npublic final class R {\n' % package)
            for kind in sorted(by_type):
                f.write('  public static final class %s {\n' % kind)
                for name in sorted(by_type[kind]):
                    java_type, value = app[(kind, name)]
                    if java_type == 'int[]':
                        value = 'new int[] ' + value
                    f.write('    public static final %s %s = %s;\n' % (java_type, name, value))
                f.write('  }\n')
            f.write('}\n')


main()
