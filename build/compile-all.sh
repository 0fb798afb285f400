#!/bin/bash
# Compiles ALL sources (src/main/java and stubs, out-of-build.txt ignored) to show what is left: Kotlin first,
# then javac against the Kotlin classes. Run `mvn -B compile` once before (it fetches the libraries and makes
# target/aar and the R classes). Writes target/compile-all/kotlin.txt and java.txt, one error a line.
set -u
cd "$(dirname "$0")/.."
OUT=target/compile-all
M2=${M2:-$HOME/.m2/repository}
K=$M2/org/jetbrains/kotlin
mkdir -p $OUT
mvn -q -o dependency:build-classpath -DincludeScope=compile -Dmdep.outputFile=$OUT/cp.txt > /dev/null
[ -d $OUT/aar-classes ] || java build/AarClasses.java target/aar $OUT/aar-classes
KC=$K/kotlin-compiler/2.0.21/kotlin-compiler-2.0.21.jar:$K/kotlin-stdlib/2.0.21/kotlin-stdlib-2.0.21.jar:$K/kotlin-script-runtime/2.0.21/kotlin-script-runtime-2.0.21.jar
KC=$KC:$(ls $M2/org/jetbrains/intellij/deps/trove4j/*/*.jar | head -1):$(ls $K/kotlin-reflect/*/*.jar | tail -1)
KC=$KC:$(ls $M2/org/jetbrains/kotlinx/kotlinx-coroutines-core-jvm/*/*.jar | head -1):$M2/org/jetbrains/annotations/13.0/annotations-13.0.jar
CP=$OUT/aar-classes:$(cat $OUT/cp.txt)
find src/main/java stubs target/generated-sources/r -name '*.kt' -o -name '*.java' > $OUT/sources.txt
rm -rf $OUT/kotlin-classes $OUT/java-classes
java -Xmx10g -cp "$KC" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -language-version 1.9 -api-version 1.9 -jvm-target 17 \
  -nowarn -no-stdlib -Xnullability-annotations=@android.annotation:ignore -XXLanguage:+UnitConversionsOnArbitraryExpressions \
  -Xplugin=$K/kotlin-compose-compiler-plugin/2.0.21/kotlin-compose-compiler-plugin-2.0.21.jar \
  -cp "$CP" -d $OUT/kotlin-classes @$OUT/sources.txt > $OUT/kotlin.log 2>&1
grep -E "\.kt:[0-9]+:[0-9]+: error" $OUT/kotlin.log > $OUT/kotlin.txt
grep -E "\.java$" $OUT/sources.txt > $OUT/java-sources.txt
mkdir -p $OUT/java-classes
javac -nowarn -Xmaxerrs 1000000 -encoding UTF-8 -proc:none -d $OUT/java-classes -cp "$OUT/kotlin-classes:$CP" @$OUT/java-sources.txt > $OUT/java.log 2>&1
grep -E "\.java:[0-9]+: error" $OUT/java.log > $OUT/java.txt
echo "kotlin: $(wc -l < $OUT/kotlin.txt) errors in $(cut -d: -f1 $OUT/kotlin.txt | sort -u | wc -l) files;" \
     "java: $(wc -l < $OUT/java.txt) errors in $(cut -d: -f1 $OUT/java.txt | sort -u | wc -l) files"
