#!/usr/bin/env python3
"""Resolves the transitive closure of deps/pom.xml the way Gradle does: highest version wins.

usage: resolve-closure.py DEPS_POM OUT_TSV WORK_DIR

Runs `dependency:tree -Dverbose` (collects POMs only) on a copy of DEPS_POM whose
<dependencyManagement> pins every groupId:artifactId to the highest version seen so far
(types jar and aar), repeating until nothing changes. A strict-range conflict
("[x,x]") pins the highest of the listed versions. Versions given in DEPS_POM's own
<dependencyManagement> are forced. A pinned version whose POM is missing falls back to
the next lower version seen. Writes OUT_TSV: groupId artifactId version packaging scope.
"""
import os
import re
import sys

sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
from mvnutil import mvn, vmax, vkey, read_deps, read_packaging, pom_path, dep_xml, pom_xml  # noqa

DEP_PLUGIN = 'org.apache.maven.plugins:maven-dependency-plugin:3.8.1'
NODE = re.compile(r'([A-Za-z0-9_.\-]+):([A-Za-z0-9_.\-]+):([a-z\-]+)(?::([A-Za-z0-9_.\-]+))?:([^:\s()\[\],]+):(compile|runtime|test|provided|system)')
EXTRA = re.compile(r'(?:omitted for conflict with|version managed from) (\[[^\]]*\]|\([^)]*[)\]]|[^\s;)]+)')
MISSING = re.compile(r'The POM for ([^:\s]+):([^:\s]+):[^:\s]+:([^\s]+) is missing')
CONFLICT = re.compile(r'([A-Za-z0-9_.\-]+):([A-Za-z0-9_.\-]+):[a-z]+:\[([^,\]]+)[,\]]')


ALIGNED_GROUPS = ('androidx.activity', 'androidx.appcompat', 'androidx.collection', 'androidx.datastore',
                  'androidx.fragment', 'androidx.lifecycle', 'androidx.navigation', 'androidx.room',
                  'androidx.savedstate', 'androidx.sqlite', 'androidx.work', 'androidx.media3',
                  'androidx.paging', 'io.ktor', 'io.insert-koin')
ALIGNED_PREFIXES = (('org.jetbrains.kotlinx', 'kotlinx-coroutines-'), ('org.jetbrains.kotlinx', 'kotlinx-serialization-'))


def family(g, a):
    if g in ALIGNED_GROUPS:
        return g
    for pg, pa in ALIGNED_PREFIXES:
        if g == pg and a.startswith(pa):
            return g + ':' + pa
    return None


def dropped(pins, excludes):
    """Artifacts left out: listed in closure.exclude, or the -jvm twin of an -android artifact."""
    out = {}
    for (g, a) in pins:
        if f'{g}:{a}' in excludes:
            out[(g, a)] = 'closure.exclude in deps/pom.xml'
        elif a.endswith('-jvm') and (g, a[:-4] + '-android') in pins:
            out[(g, a)] = f'{a[:-4]}-android is used on Android'
    return out


def main():
    deps_pom, out_tsv, work = sys.argv[1:4]
    work = os.path.abspath(work)
    os.makedirs(work, exist_ok=True)
    direct, forced_l = read_deps(deps_pom)
    forced = {(d['groupId'], d['artifactId']): d['version'] for d in forced_l}
    seen = {}          # (g,a) -> set of versions
    missing = set()    # (g,a,v) whose POM is missing
    for d in direct:
        seen.setdefault((d['groupId'], d['artifactId']), set()).add(d['version'])
    pins = {}
    tree = []
    for rnd in range(1, 15):
        mg = []
        for (g, a), v in sorted(pins.items()):
            mg.append(dep_xml(g, a, v, 'jar'))
            mg.append(dep_xml(g, a, v, 'aar'))
        # a direct dependency's own version would beat dependencyManagement: give it the pin
        dx = '\n'.join(dep_xml(d['groupId'], d['artifactId'],
                                pins.get((d['groupId'], d['artifactId']), d['version']), d['type'], d['scope'])
                       for d in direct)
        open(os.path.join(work, 'pom.xml'), 'w').write(
            pom_xml('com.zenvalio', 'closure', '1.0', dx, '\n'.join(mg), 'closure round'))
        treef = os.path.join(work, 'tree.txt')
        if os.path.exists(treef):
            os.remove(treef)
        rc, out = mvn([f'{DEP_PLUGIN}:tree', '-Dverbose', f'-DoutputFile={treef}'], work,
                      log=os.path.join(work, f'round{rnd}.log'))
        for m in MISSING.finditer(out):
            missing.add(m.groups())
        conflict = False
        if rc != 0:
            m = re.search(r'Could not resolve version conflict among \[(.*)\]', out)
            if not m:
                sys.exit(f'resolve-closure: mvn failed, see {work}/round{rnd}.log\n' + out[-3000:])
            for g, a, v in CONFLICT.findall(m.group(1)):
                seen.setdefault((g, a), set()).add(v)
            conflict = True
        else:
            tree = open(treef).read().splitlines()
            for line in tree[1:]:
                m = NODE.search(line)
                if not m:
                    continue
                g, a = m.group(1), m.group(2)
                s = seen.setdefault((g, a), set())
                s.add(m.group(5))
                for x in EXTRA.findall(line[m.end():]):
                    r = re.match(r'[\[(]([^,\])]*)', x)   # range: its lower bound ([v] = exactly v)
                    x = r.group(1).strip() if r else x
                    if x:
                        s.add(x)
        new = {}
        for ga, vs in seen.items():
            if ga in forced:
                new[ga] = forced[ga]
                continue
            ok = [v for v in vs if (ga[0], ga[1], v) not in missing
                  and re.match(r'^[0-9]', v)]
            if ok:
                new[ga] = vmax(ok)
        # Gradle module metadata aligns these families (all artifacts at one version): do the same
        fam = {}
        for (g, a), v in new.items():
            k = family(g, a)
            if k and (g, a) not in forced:
                fam[k] = vmax([fam.get(k, v), v])
        for (g, a) in list(seen):
            k = family(g, a)
            if k in fam and (g, a) not in forced and (g, a, fam[k]) not in missing and new.get((g, a)) != fam[k]:
                new[(g, a)] = fam[k]
                seen[(g, a)].add(fam[k])
        print(f'resolve-closure: round {rnd}: {len(new)} artifacts'
              f'{" (strict-range conflict)" if conflict else ""}', flush=True)
        if new == pins and not conflict:
            break
        pins = new
    else:
        sys.exit('resolve-closure: no fixed point')

    # scope: main if reachable through a non-test edge from a non-test direct dep
    scope = {}
    stack = []
    for line in tree[1:]:
        m = NODE.search(line)
        if not m:
            continue
        depth = (m.start() - (1 if line[m.start() - 1:m.start()] == '(' else 0)) // 3 - 1
        del stack[depth:]
        sc = m.group(6)
        if stack and stack[-1] == 'test':
            sc = 'test'
        stack.append('test' if sc == 'test' else 'main')
        ga = (m.group(1), m.group(2))
        if stack[-1] == 'main' or ga not in scope:
            scope[ga] = stack[-1] if scope.get(ga) != 'main' else 'main'
    import xml.etree.ElementTree as ET
    ex = ET.parse(deps_pom).getroot().findtext('{http://maven.apache.org/POM/4.0.0}properties/'
                                                '{http://maven.apache.org/POM/4.0.0}closure.exclude') or ''
    drop = dropped(pins, set(ex.split()))
    rows = []
    for (g, a), v in sorted(pins.items()):
        if (g, a) in drop:
            continue
        pk = read_packaging(g, a, v)
        if pk is None:
            pk = 'MISSING'
        rows.append((g, a, v, pk, scope.get((g, a), 'main')))
    with open(out_tsv, 'w') as f:
        f.write('# groupId\tartifactId\tversion\tpackaging\tscope   (generated by tools/resolve-closure.py)\n')
        for r in rows:
            f.write('\t'.join(r) + '\n')
        for (g, a), vs in sorted(seen.items()):
            if (g, a) not in pins:
                f.write(f'# unserved {g}:{a}:{",".join(sorted(vs, key=vkey))}: no POM on the mirror\n')
        for (g, a), why in sorted(drop.items()):
            f.write(f'# dropped {g}:{a}:{pins[(g, a)]}: {why}\n')
    n_aar = sum(1 for r in rows if r[3] == 'aar')
    print(f'resolve-closure: {len(rows)} artifacts, {n_aar} aar, '
          f'{sum(1 for r in rows if r[3] == "MISSING")} missing POMs -> {out_tsv}')


if __name__ == '__main__':
    main()
