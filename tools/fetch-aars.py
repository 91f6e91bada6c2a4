#!/usr/bin/env python3
"""Downloads the closure, jar-ifies AAR classes into a file:// repo, writes the flat poms.

usage: fetch-aars.py ROOT   (reads ROOT/deps/closure.tsv and ROOT/build/closure/tree.txt)

- resolves every artifact of the closure in one `dependency:resolve` (types from the POMs;
  a refused type is flipped aar<->jar once; what stays unresolved goes to build/missing.txt)
- AAR: classes.jar (+ libs/*.jar) -> ROOT/.aar-repo/<g>/<a>/<v>/<a>-<v>.jar with a dependency-free
  POM; res/, AndroidManifest.xml, R.txt -> ROOT/build/aars/<g>_<a>/ (redone only when the AAR changed)
- ROOT/build/aars/order.txt: AARs with resources, consumer before dependency
- ROOT/android-libs/pom.xml and ROOT/android-test-libs/pom.xml (com.zenvalio, packaging pom)
"""
import hashlib
import os
import re
import shutil
import sys
import zipfile

sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
from mvnutil import mvn, art_path, dep_xml, pom_xml  # noqa

DEP_PLUGIN = 'org.apache.maven.plugins:maven-dependency-plugin:3.8.1'
NODE = re.compile(r'([A-Za-z0-9_.\-]+):([A-Za-z0-9_.\-]+):([a-z\-]+)(?::([A-Za-z0-9_.\-]+))?:([^:\s()\[\],]+):(compile|runtime|test|provided|system)')


def sha1(path):
    h = hashlib.sha1()
    with open(path, 'rb') as f:
        for b in iter(lambda: f.read(1 << 20), b''):
            h.update(b)
    return h.hexdigest()


def write_if_changed(path, text):
    if os.path.exists(path) and open(path).read() == text:
        return False
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'w') as f:
        f.write(text)
    return True


def resolve(root, rows):
    """rows: list of [g,a,v,type,scope]; resolves all, returns set of (g,a) missing."""
    work = os.path.join(root, 'build', 'flat')
    os.makedirs(work, exist_ok=True)
    missing = set()
    flipped = set()
    for attempt in range(6):
        live = [r for r in rows if (r[0], r[1]) not in missing]
        dx = '\n'.join(dep_xml(g, a, v, t, None, True) for g, a, v, t, s in live)
        open(os.path.join(work, 'pom.xml'), 'w').write(pom_xml('com.zenvalio', 'flat', '1.0', dx))
        # quick check: everything already in the local repo -> no Maven start
        if all(os.path.exists(art_path(g, a, v, t)) for g, a, v, t, s in live):
            return missing
        rc, out = mvn([f'{DEP_PLUGIN}:resolve', '-DexcludeTransitive=true'], work,
                      log=os.path.join(work, 'resolve.log'))
        if rc == 0:
            return missing
        bad = set()
        for g, a, t, v in re.findall(r'([A-Za-z0-9_.\-]+):([A-Za-z0-9_.\-]+):(jar|aar|bundle):([^\s,()]+)', out.split('BUILD FAILURE')[-1]):
            if any(r[0] == g and r[1] == a and r[2] == v for r in live):
                bad.add((g, a))
        if not bad:
            sys.exit('fetch-aars: mvn failed, see build/flat/resolve.log\n' + out[-3000:])
        for r in rows:
            ga = (r[0], r[1])
            if ga in bad:
                if ga not in flipped:
                    flipped.add(ga)
                    r[3] = 'jar' if r[3] == 'aar' else 'aar'
                else:
                    missing.add(ga)
    sys.exit('fetch-aars: could not resolve, see build/flat/resolve.log')


def jarify(aar, dest_jar, out_dir):
    """AAR -> classes jar (merged with libs/*.jar) + res/, AndroidManifest.xml, R.txt."""
    if os.path.isdir(out_dir):
        shutil.rmtree(out_dir)
    os.makedirs(out_dir)
    os.makedirs(os.path.dirname(dest_jar), exist_ok=True)
    tmp = dest_jar + '.tmp'
    with zipfile.ZipFile(aar) as z:
        names = z.namelist()
        libs = [n for n in names if n.startswith('libs/') and n.endswith('.jar')]
        for n in names:
            if n.startswith('res/') or n in ('AndroidManifest.xml', 'R.txt', 'public.txt'):
                if n.endswith('/'):
                    continue
                p = os.path.join(out_dir, n)
                os.makedirs(os.path.dirname(p), exist_ok=True)
                with open(p, 'wb') as f:
                    f.write(z.read(n))
        with zipfile.ZipFile(tmp, 'w', zipfile.ZIP_DEFLATED) as zo:
            seen = set()
            for part in (['classes.jar'] if 'classes.jar' in names else []) + libs:
                import io
                with zipfile.ZipFile(io.BytesIO(z.read(part))) as zi:
                    for info in zi.infolist():
                        if info.filename in seen or info.is_dir():
                            continue
                        seen.add(info.filename)
                        zo.writestr(info, zi.read(info.filename))
            if not seen:   # fixed time: the same AAR always gives the same jar
                zo.writestr(zipfile.ZipInfo('META-INF/MANIFEST.MF', (1980, 2, 1, 0, 0, 0)), 'Manifest-Version: 1.0\n')
    os.replace(tmp, dest_jar)


REPO_ID = os.environ.get('AAR_REPO_ID', 'aar-local')


def sync_local(src, cached):
    """Copies src (an .aar-repo jar) to the local-repo path cached unless identical; True if copied."""
    want = open(src + '.sha1').read().strip()
    have = open(cached + '.sha1').read().strip() if os.path.exists(cached + '.sha1') else None
    if os.path.exists(cached) and have == want and os.path.getsize(cached) == os.path.getsize(src):
        return False
    os.makedirs(os.path.dirname(cached), exist_ok=True)
    shutil.copyfile(src, cached + '.tmp')
    os.replace(cached + '.tmp', cached)
    open(cached + '.sha1', 'w').write(want)
    rr = os.path.join(os.path.dirname(cached), '_remote.repositories')
    line = f'{os.path.basename(cached)}>{REPO_ID}='
    lines = open(rr).read().splitlines() if os.path.exists(rr) else []
    lines = [x for x in lines if not x.startswith(os.path.basename(cached) + '>')] + [line]
    open(rr, 'w').write('\n'.join(lines) + '\n')
    return True


def res_order(root, aars_with_res):
    """Consumer before dependency (topological), ties in tree order."""
    tree = os.path.join(root, 'build', 'closure', 'tree.txt')
    edges = {}
    order = []
    stack = []
    for line in open(tree).read().splitlines()[1:]:
        m = NODE.search(line)
        if not m:
            continue
        start = m.start() - (1 if line[m.start() - 1:m.start()] == '(' else 0)
        depth = start // 3 - 1
        ga = (m.group(1), m.group(2))
        del stack[depth:]
        if stack:
            edges.setdefault(stack[-1], []).append(ga)
        stack.append(ga)
        if ga not in order:
            order.append(ga)
    for ga in aars_with_res:
        if ga not in order:
            order.append(ga)
    indeg = {ga: 0 for ga in order}
    for c, ds in edges.items():
        for d in set(ds):
            indeg[d] = indeg.get(d, 0) + 1
    pos = {ga: i for i, ga in enumerate(order)}
    import heapq
    heap = [(pos[ga], ga) for ga in order if indeg[ga] == 0]
    heapq.heapify(heap)
    out = []
    done = set()
    while heap:
        _, ga = heapq.heappop(heap)
        if ga in done:
            continue
        done.add(ga)
        out.append(ga)
        for d in set(edges.get(ga, [])):
            indeg[d] -= 1
            if indeg[d] == 0:
                heapq.heappush(heap, (pos[d], d))
    out += [ga for ga in order if ga not in done]   # cycles (should not happen)
    return [ga for ga in out if ga in aars_with_res]


def main():
    root = os.path.abspath(sys.argv[1])
    rows = []
    for line in open(os.path.join(root, 'deps', 'closure.tsv')):
        if line.startswith('#') or not line.strip():
            continue
        g, a, v, pk, sc = line.rstrip('\n').split('\t')
        if pk in ('pom', 'MISSING'):
            continue
        rows.append([g, a, v, 'aar' if pk == 'aar' else 'jar', sc])
    missing = resolve(root, rows)
    with open(os.path.join(root, 'build', 'missing.txt'), 'w') as f:
        for g, a, v, t, s in rows:
            if (g, a) in missing:
                f.write(f'{g}:{a}:{v}:{t}  (artifact not served)\n')
        for line in open(os.path.join(root, 'deps', 'closure.tsv')):
            if line.startswith('# unserved '):
                f.write(line[len('# unserved '):])
    repo = os.path.join(root, '.aar-repo')
    aars_dir = os.path.join(root, 'build', 'aars')
    os.makedirs(aars_dir, exist_ok=True)
    n_new = 0
    with_res = set()
    main_x, test_x = [], []
    m2_stale = []
    for g, a, v, t, s in rows:
        if (g, a) in missing:
            continue
        (test_x if s == 'test' else main_x).append(dep_xml(g, a, v, None, None, True))
        if t != 'aar':
            continue
        aar = art_path(g, a, v, 'aar')
        st = os.stat(aar)
        stamp = f'{v} {st.st_size} {int(st.st_mtime)}\n'
        out_dir = os.path.join(aars_dir, f'{g}_{a}')
        dest = os.path.join(repo, *g.split('.'), a, v, f'{a}-{v}.jar')
        stamp_f = os.path.join(aars_dir, f'{g}_{a}.stamp')
        if not (os.path.exists(dest) and os.path.exists(stamp_f) and open(stamp_f).read() == stamp):
            jarify(aar, dest, out_dir)
            h = sha1(dest)
            open(dest + '.sha1', 'w').write(h)
            pom = (f'<?xml version="1.0" encoding="UTF-8"?>\n<project xmlns="http://maven.apache.org/POM/4.0.0">'
                   f'<modelVersion>4.0.0</modelVersion><groupId>{g}</groupId><artifactId>{a}</artifactId>'
                   f'<version>{v}</version><description>classes of the AAR (tools/fetch-aars.py)</description></project>\n')
            pf = dest[:-4] + '.pom'
            open(pf, 'w').write(pom)
            open(pf + '.sha1', 'w').write(hashlib.sha1(pom.encode()).hexdigest())
            open(stamp_f, 'w').write(stamp)
            n_new += 1
        # Maven keeps its first copy of a file:// artifact and, offline, won't fetch a missing one:
        # put the current jar into the local repo as if fetched from the repository AAR_REPO_ID
        if sync_local(dest, art_path(g, a, v, 'jar')):
            m2_stale.append(dest)
        if os.path.isdir(os.path.join(out_dir, 'res')) and os.listdir(os.path.join(out_dir, 'res')):
            with_res.add((g, a))
    # prune what an earlier closure left behind (gen-lib-r reads every build/aars/* dir)
    live_aars = {(g, a, v) for g, a, v, t, s in rows if t == 'aar' and (g, a) not in missing}
    live_dirs = {f'{g}_{a}' for g, a, v in live_aars}
    for x in os.listdir(aars_dir):
        base = x[:-6] if x.endswith('.stamp') else x
        if x != 'order.txt' and base not in live_dirs:
            pth = os.path.join(aars_dir, x)
            shutil.rmtree(pth) if os.path.isdir(pth) else os.remove(pth)
    live_jars = {os.path.join(repo, *g.split('.'), a, v) for g, a, v in live_aars}
    for dp, dn, fn in os.walk(repo, topdown=False):
        if any(f.endswith('.jar') for f in fn) and dp not in live_jars:
            shutil.rmtree(dp)
        elif dp != repo and not os.listdir(dp):
            os.rmdir(dp)
    order = res_order(root, with_res)
    write_if_changed(os.path.join(aars_dir, 'order.txt'), ''.join(f'{g}_{a}\n' for g, a in order))
    ch1 = write_if_changed(os.path.join(root, 'android-libs', 'pom.xml'), pom_xml(
        'com.zenvalio', 'android-libs', '1.0', '\n'.join(main_x),
        comment='The closure of deps/pom.xml, flat (highest version wins); AARs as their classes jar from .aar-repo.'))
    ch2 = write_if_changed(os.path.join(root, 'android-test-libs', 'pom.xml'), pom_xml(
        'com.zenvalio', 'android-test-libs', '1.0', '\n'.join(test_x),
        comment='Test-only part of the closure (take it with <scope>test</scope>).'))
    n_aar = sum(1 for r in rows if r[3] == 'aar' and (r[0], r[1]) not in missing)
    print(f'fetch-aars: {len(rows) - len(missing)} artifacts ({n_aar} aar, {n_new} jar-ified now, '
          f'{len(order)} with res), {len(missing)} missing (build/missing.txt)'
          f'{", poms rewritten" if ch1 or ch2 else ""}{", local-repo copies updated: %d" % len(m2_stale) if m2_stale else ""}')


if __name__ == '__main__':
    main()
