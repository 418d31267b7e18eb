#!/usr/bin/env python3
"""Computes the compile frontier: the largest set of src/main/java files that compiles on its own
(javac over the whole set, dropping the files with errors, until none is left), then writes the
compiler's <excludes> and the <testExcludes> (tests that don't compile against it) into pom.xml.
Usage, from the checkout: python3 tools/frontier.py          (rewrites pom.xml; runs mvn generate-resources)
                           python3 tools/frontier.py --list F  (only lists the compiling files into F)"""
import os, re, shutil, subprocess, sys, tempfile, collections
top = subprocess.check_output(['git', 'rev-parse', '--show-toplevel']).decode().strip()
os.chdir(top)
tmp = tempfile.mkdtemp()
import atexit, shutil; atexit.register(shutil.rmtree, tmp, True)
subprocess.run(['mvn', '-q', 'dependency:build-classpath', '-Dmdep.outputFile=%s/cp.txt' % tmp], check=True, stdout=subprocess.DEVNULL)
cp = open(tmp + '/cp.txt').read().strip() + ':target/classes'
# target/classes: library classes, R and the Kotlin classes only (a fresh process-sources, unless --list)
if not (len(sys.argv) > 1 and sys.argv[1] == '--list'):
    shutil.rmtree('target/classes', True); shutil.rmtree('target/maven-status', True)
    r = subprocess.run(['mvn', '-q', '-ntp', 'generate-resources'], stdout=subprocess.PIPE, stderr=subprocess.STDOUT)
    if r.returncode:
        print(r.stdout.decode()[-3000:]); sys.exit(1)
src = sorted(os.path.join(d, f) for d, _, fs in os.walk('src/main/java') for f in fs if f.endswith('.java'))
extra = sorted(os.path.join(d, f) for root in ('stubs', 'target/generated-sources/r') for d, _, fs in os.walk(root, followlinks=True) for f in fs if f.endswith('.java'))
keep = set(src)
listfile = sys.argv[2] if len(sys.argv) > 2 and sys.argv[1] == '--list' else None
rnd = 0
while True:
    rnd += 1
    files = sorted(keep) + extra
    shutil.rmtree(tmp + '/classes', True)
    open(tmp + '/files.txt', 'w').write('\n'.join(files))
    out = subprocess.run(['javac', '-J-Xmx4g', '-nowarn', '-encoding', 'UTF-8', '-proc:none', '-Xmaxerrs', '1000000',
                          '-implicit:none', '-d', tmp + '/classes', '-cp', cp + ':' + tmp + '/kt', '@' + tmp + '/files.txt'],
                         stdout=subprocess.PIPE, stderr=subprocess.STDOUT).stdout.decode('utf-8', 'replace')
    bad = set(m.group(1) for m in re.finditer(r'^(\S+\.java):\d+: error:', out, re.M))
    badsrc = bad & keep
    print('round %d: %d files, %d with errors' % (rnd, len(keep), len(badsrc)), flush=True)
    if bad - keep:
        print('errors outside src/main/java:', sorted(bad - keep)[:20]); print(out[:5000]); sys.exit(1)
    if not badsrc:
        break
    keep -= badsrc
excluded = sorted(set(src) - keep)
if listfile:
    open(listfile, 'w').write('\n'.join(sorted(keep) + extra) + '\n'); print('in the build: %d of %d files' % (len(keep), len(src))); sys.exit(0)
# fold whole folders
def folded(paths, keep):
    res = []
    allby = collections.defaultdict(set)
    for p in src: 
        parts = p[len('src/main/java/'):].split('/')
        for i in range(1, len(parts)):
            allby['/'.join(parts[:i])].add(p)
    ex = set(paths); done = set()
    for d in sorted(allby, key=lambda d: d.count('/')):
        if any(d.startswith(x + '/') for x in done): continue
        if allby[d] <= ex: done.add(d)
    for d in sorted(done): res.append(d + '/**')
    for p in paths:
        r = p[len('src/main/java/'):]
        if not any(r.startswith(d + '/') for d in done): res.append(r)
    return res
# tests: those that compile against the frontier
tests = sorted(os.path.join(d, f) for d, _, fs in os.walk('src/test/java') for f in fs if f.endswith('.java'))
subprocess.run(['mvn', '-q', 'dependency:build-classpath', '-Dmdep.includeScope=test', '-Dmdep.outputFile=%s/tcp.txt' % tmp], check=True, stdout=subprocess.DEVNULL)
tcp = open(tmp + '/tcp.txt').read().strip() + ':target/classes:' + tmp + '/classes'
tkeep = set(tests)
while tkeep:
    shutil.rmtree(tmp + '/tclasses', True)
    open(tmp + '/tfiles.txt', 'w').write('\n'.join(sorted(tkeep)))
    out = subprocess.run(['javac', '-nowarn', '-encoding', 'UTF-8', '-proc:none', '-d', tmp + '/tclasses', '-cp', tcp, '@' + tmp + '/tfiles.txt'],
                         stdout=subprocess.PIPE, stderr=subprocess.STDOUT).stdout.decode('utf-8', 'replace')
    bad = set(m.group(1) for m in re.finditer(r'^(\S+\.java):\d+: error:', out, re.M)) & tkeep
    if not bad: break
    tkeep -= bad
texcl = [p[len('src/test/java/'):] for p in tests if p not in tkeep]
print('tests that compile: %d of %d' % (len(tkeep), len(tests)))
pats = folded(excluded, keep)
pom = open('pom.xml').read()
body = ''.join('            <exclude>%s</exclude>\n' % p for p in pats)
pom = re.sub(r'(<excludes>\n).*?(          </excludes>)', lambda m: m.group(1) + body + m.group(2), pom, flags=re.S)
tbody = ''.join('            <testExclude>%s</testExclude>\n' % p for p in texcl)
pom = re.sub(r'(<testExcludes>\n).*?(          </testExcludes>)', lambda m: m.group(1) + tbody + m.group(2), pom, flags=re.S)
open('pom.xml', 'w').write(pom)
print('in the build: %d of %d files; %d exclude patterns' % (len(keep), len(src), len(pats)))
