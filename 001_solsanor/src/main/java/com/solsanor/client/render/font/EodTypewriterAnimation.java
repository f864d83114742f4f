package com.solsanor.client.render.font;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.network.chat.contents.LiteralContents;

/**
 * Gestisce l'animazione a comparsa graduale ("typewriter effect") del testo,
 * garantendo il corretto e fluido rendering dei colori in ogni fase.
 *
 * <p>
 * La classe scompone un {@link EodMutableComponent} in run di testo contigui.
 * Ogni run mantiene il proprio stile completamente risolto, inclusi colori
 * singoli o interpolati, sfumature e stili ereditati dai componenti padre.
 * </p>
 *
 * <p>
 * Durante l'animazione, viene costruito dinamicamente un nuovo componente
 * progressivo con i soli caratteri già comparsi.
 * </p>
 *
 * <p>
 * Il timer deve essere fornito dall'esterno e chiamato tramite
 * {@link #tick()} ad ogni aggiornamento di gioco.
 * </p>
 *
 * <p>
 * La lunghezza viene gestita in code points per supportare correttamente
 * il testo Unicode.
 * </p>
 */
public final class EodTypewriterAnimation {

    /**
     * Porzione di testo con il suo stile risolto e la lunghezza in code point.
     */
    private record Run(String text, Style style, int length) {}

    // Congeliamo il testo nel tempo utilizzando la nostra lista custom
    private final List<Run> runs;
    /**
     * Sum of the run lengths in code points. It is fixed after construction.
     */
    private final int totalLength;
    /**
     * Number of visible code points, from 0 up to totalLength.
     */
    private int currentLength;

    public EodTypewriterAnimation(EodMutableComponent component) {
        // Creiamo la lista modificabile per la costruzione interna
        List<Run> snapshot = new ArrayList<>();

        // Variables are resolved once, here. Later changes to the component or to supplier values
        // do not show in the animation.
        snapshotComponent(
                component,
                Style.f_131099_,
                Map.of(),
                new IdentityHashMap<>(),
                snapshot
        );

        // Congeliamo definitivamente la lista in un'immutabile
        this.runs = List.copyOf(snapshot);
        this.totalLength = runs.stream().mapToInt(Run::length).sum();
    }

    public boolean tick() {
        // Reveals one code point per call and returns true once everything is shown. Empty text is
        // already complete on the first call.
        if (currentLength < totalLength) currentLength++;

        return currentLength >= totalLength;
    }

    public int totalLength() {
        return totalLength;
    }

    /**
     * Costruisce il frame visivo corrente usando esclusivamente i run congelati.
     */
    public MutableComponent renderCurrentFrame() {
        MutableComponent root = Component.m_237119_();

        int quota = currentLength;
        for (Run run : runs) {
            if (quota <= 0) break;

            int count = Math.min(run.length, quota);
            // Converts the code point count into a char index, so surrogate pairs are never cut.
            // For "a😀b" and a count of 2, the substring is 3 chars long.
            int characterCount = run.text.offsetByCodePoints(0, count);

            root.m_7220_(Component.m_237113_(run.text.substring(0, characterCount))
                    .m_6270_(run.style));

            quota -= count;
        }

        return root;
    }

    private static void addRun(List<Run> out, String text, Style style) {
        if (!text.isEmpty())
            out.add(new Run(text, style, text.codePointCount(0, text.length())));
    }

    /**
     * La ricorsione che esplora l'albero del componente estraendo gli snapshot statici.
     */
    private static void snapshotComponent(
            net.minecraft.network.chat.Component source,
            Style inheritedStyle,
            Map<String, String> inheritedVariables,
            IdentityHashMap<java.util.function.Supplier<Object>, String> resolvedSuppliers,
            List<Run> out
    ) {
        // Se il componente non è di Eod
        if (!(source instanceof EodMutableComponent eod)) {
            // Si visitano i segmenti di testo con lo stile ereditato
            source.m_7451_((style, text) -> {
                // Other components are visited with the inherited style, and each visited text
                // part becomes a run.
                addRun(out, text, style);
                return Optional.empty();
            }, inheritedStyle);
            return;
        }

        // The component's own style is merged over the inherited one.
        Style style = eod.m_7383_().m_131146_(inheritedStyle);

        Map<String, String> variables = new HashMap<>(inheritedVariables);
        // Iterates a copy, so the loop is unaffected if a supplier call changes the component's
        // map.
        for (Map.Entry<String, Supplier<Object>> entry : new HashMap<>(eod.getVariables()).entrySet()) {
            // A name already inherited from a parent keeps the parent's value.
            if (variables.containsKey(entry.getKey())) continue;

            Supplier<Object> supplier = entry.getValue();
            // Keyed by supplier identity, so a supplier shared by several components is called
            // only once per snapshot.
            String resolved = resolvedSuppliers.get(supplier);
            if (resolved == null) {
                Object value = supplier.get();
                resolved = value == null ? "" : value.toString();
                resolvedSuppliers.put(supplier, resolved);
            }

            variables.put(entry.getKey(), resolved);
        }

        // A separate component resolves the placeholders against the merged values, leaving the
        // source untouched.
        EodMutableComponent resolved = new EodMutableComponent(eod.getRawText());
        variables.forEach(resolved::registerVariable);

        // The cast holds because EodMutableComponent always returns LiteralContents.
        LiteralContents contents = (LiteralContents) resolved.m_214077_();
        String text = contents.f_237368_();
        String colorString = style.m_131135_() == null ? "" : style.m_131135_().m_131274_();

        if (!eod.hasGradient() && !colorString.contains(":"))
            addRun(out, text, style);
        else {
            int characterCount = text.codePointCount(0, text.length());
            int characterIndex = 0;

            // Gradient text gets one run per code point, with ratio i / (count - 1).
            for (int i = 0; i < characterCount; i++) {
                int next = text.offsetByCodePoints(characterIndex, 1);
                float ratio = characterCount > 1 ? (float) i / (characterCount - 1) : 0.0f;
                TextColor color = eod.getInterpolatedColor(colorString, ratio);
                // A color that fails to parse keeps the run style's color.
                Style charStyle = color == null ? style : style.m_131148_(color);

                addRun(out, text.substring(characterIndex, next), charStyle);
                characterIndex = next;
            }
        }

        // Iterates a copy of the children, which inherit the merged style and variables.
        for (net.minecraft.network.chat.Component sibling : List.copyOf(eod.m_7360_())) {
            snapshotComponent(sibling, style, variables, resolvedSuppliers, out);
        }
    }
}
