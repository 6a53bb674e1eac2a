#!/usr/bin/env python3
# Writes the compiler <excludes> of pom.xml from a list of paths (relative to src/main/java), grouped by the
# part keys of ../shared/PARTS.md. usage: writeexcludes.py <list>
import re, sys, os
PARTS=os.path.join(os.path.dirname(os.path.abspath(__file__)),'../../shared/PARTS.md')
os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)),'..'))
parts=[]; 
for block in re.split(r'^## ',open(PARTS).read(),flags=re.M)[1:]:
    key=block.split()[0]; title=block.split('\n')[0]
    m=re.search(r'\[\w+\][^\n]*',title); 
    body='\n'.join(block.split('\n')[1:])
    for ent in re.findall(r'([\w/$.]+?)(?:/ \d+|\.java)(?=,|\s|$)',body):
        parts.append((key,ent))
def part(p):
    if not os.path.exists('src/main/java/'+p): return 'stubs'
    d=os.path.dirname(p); f=p
    for key,ent in parts:
        if ent+'.java'==f or ent==d: return key
    return 'other'
order=[]
for block in re.split(r'^## ',open(PARTS).read(),flags=re.M)[1:]: order.append(block.split()[0])
groups={k:[] for k in order}
for p in open(sys.argv[1]).read().split():
    groups.setdefault(part(p),[]).append(p)
out=''
for k in order:
    if not groups.get(k): continue
    out+=f'            <!-- [{k}] files that do not compile yet -->\n'+''.join(f'            <exclude>{p}</exclude>\n' for p in sorted(groups[k]))+'\n'
s=open('pom.xml').read()
s=re.sub(r'(<excludes>\n).*?(\s*</excludes>)',lambda m:m.group(1)+'<!--EXCLUDES-->'+m.group(2),s,flags=re.S)
s=s.replace('<!--EXCLUDES-->',out.rstrip('\n'))
tests=open(sys.argv[2]).read().split() if len(sys.argv)>2 else []
s=re.sub(r'(<testExcludes>\n).*?(\s*</testExcludes>)',lambda m:m.group(1)+'<!--TESTEXCLUDES-->'+m.group(2),s,flags=re.S)
s=s.replace('<!--TESTEXCLUDES-->',''.join(f'            <testExclude>{p}</testExclude>\n' for p in tests).rstrip('\n'))
open('pom.xml','w').write(s)
print({k:len(v) for k,v in groups.items()}, 'tests left out:', tests)
