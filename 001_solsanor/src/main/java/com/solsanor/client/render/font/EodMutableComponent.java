package com.solsanor.client.render.font;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.network.chat.contents.LiteralContents;
import net.minecraft.util.FormattedCharSequence;

import org.jetbrains.annotations.NotNull;

/**
 * Implementazione modulare di componenti di testo con supporto per gradienti,
 * sintassi nidificata a parentesi quadre e variabili dinamiche.
 *
 * <p>
 * EodMutableComponent fornisce un sistema per la creazione, modifica e rendering di componenti
 * di testo con stile avanzato. Supporta il parsing di proprietà tra parentesi quadre, l'interpolazione
 * di colori per gradienti e la sostituzione dinamica di variabili tramite il sistema di supplier.
 * </p>
 *
 * <h2>Funzionalità Principali:</h2>
 * <ul>
 *   <li><b>Parsing:</b> proprietà annidabili nella forma chiave:[valore]</li>
 *   <li><b>Gradienti di Colore:</b> Interpolazione automatica tra colori specificati</li>
 *   <li><b>Variabili Dinamiche:</b> Sistema di supplier per valori che cambiano nel tempo</li>
 *   <li><b>Stile Personalizzato:</b> Gestione completa dell'API Style di Minecraft</li>
 *   <li><b>Interfaccia Minecraft:</b> Implementa Component e può essere convertito in MutableComponent</li>
 * </ul>
 *
 * <h2>Esempi di Utilizzo:</h2>
 * <pre><code>
 * // Creazione base
 * EodMutableComponent titolo = new EodMutableComponent("Benvenuto in EOD!")
 *     .withStyle(style -> style.withBold(true).withColor(ChatFormatting.GOLD));
 *
 * // Registrazione di variabile semplice
 * EodMutableComponent messaggio = new EodMutableComponent("Giocatore:")
 *     .append(new EodMutableComponent(" ${playerName}")
 *         .withStyle(style -> style.withColor(ChatFormatting.AQUA)));
 *
 * messaggio.registerVariable("playerName", player.getDisplayName()::getString);
 *
 * // Parsing della sintassi a proprietà
 * EodMutableComponent avviso = EodMutableComponent.parse("[color:[red] bold:[true] value:[Attenzione]]");
 * </code></pre>
 *
 * <h2>Gestione Variabili Dinamiche:</h2>
 * <p>
 * Le variabili vengono sostituite automaticamente al rendering utilizzando la sintassi ${nomeVariabile}.
 * Supporta valori statici e supplier per aggiornamenti dinamici (es. server.getTicks()).
 * </p>
 *
 * <h2>Formato Supportato:</h2>
 * <ul>
 *   <li><b>Proprietà di stile:</b> color, bold, italic, underlined, strikethrough, obfuscated, shake
 *   (es. color:[red] bold:[true])</li>
 *   <li><b>Contenuto:</b> value:[testo] per un solo nodo, values:[a:b] per più nodi separati da ':'</li>
 *   <li><b>Liste di Colori:</b> colors:[red:green:blue], assegnati in ordine ai nodi di values</li>
 *   <li><b>Annidamento:</b> i blocchi tra parentesi quadre possono contenere altri blocchi</li>
 * </ul>
 *
 * @see Component
 * @see EodShakeTransform
 */
public class EodMutableComponent implements IEodComponent {

    /**
     * Children appended through append() get this component's variables copied into them at that
     * moment; other components are stored unchanged.
     */
    private final String rawText;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.f_131099_;

    /**
     * Mappa delle variabili registrate e i loro supplier.
     *
     * <p>
     * Queste variabili vengono passate anche ai componenti figli nell'albero.
     * Ogni variabile è un supplier per permettere aggiornamenti dinamici.
     * </p>
     */
    private final Map<String, Supplier<Object>> variables = new HashMap<>();

    /**
     * Cache for m_7532_. It is valid only while decomposedWith is the same language instance as
     * the current one.
     */
    private FormattedCharSequence visualOrderText = FormattedCharSequence.f_13691_;
    private Language decomposedWith;

    /**
     * Crea un nuovo EodMutableComponent con il testo specificato.
     *
     * @param rawText il testo grezzo per il componente, può contenere placeholder ${variabile}
     */
    public EodMutableComponent(String rawText) {
        // A null text becomes "", so rawText is never null and the text methods need no null
        // checks.
        this.rawText = rawText == null ? "" : rawText;
    }

    /**
     * Restituisce il testo grezzo del componente senza alcuna sostituzione di variabili.
     *
     * @return il testo grezzo contenente tutti i placeholder ${variabile}
     */
    public String getRawText() {
        return rawText;
    }

    /**
     * Registra una variabile statica con un valore fisso.
     *
     * <p>
     * La variabile viene registrata nella mappa delle variabili locali e diventa disponibile
     * per la sostituzione nel testo. Il valore è fisso e non cambierà.
     * </p>
     *
     * @param key   il nome della variabile (case-insensitive)
     * @param value il valore da utilizzare al posto del placeholder
     * @return questo EodMutableComponent per il chaining fluente
     */
    public EodMutableComponent registerVariable(String key, Object value) {
        // Null keys are ignored. Keys are lowercased and trimmed, so "Name " and "name" are one
        // variable, and registering again replaces the earlier entry.
        if (key != null) {
            // The value is captured once, and this supplier always returns that same object.
            variables.put(key.toLowerCase().trim(), () -> value);
        }
        return this;
    }

    /**
     * Registra una variabile dinamica usando un supplier.
     *
     * <p>
     * Il supplier viene valutato ogni volta che la variabile viene utilizzata,
     * permettendo aggiornamenti dinamici come messaggi utente.
     * </p>
     *
     * @param key      il nome della variabile (case-insensitive)
     * @param supplier il supplier che fornisce il valore dinamico
     * @return questo EodMutableComponent per il chaining fluente
     */
    public EodMutableComponent registerVariable(String key, Supplier<Object> supplier) {
        // A null key or a null supplier registers nothing.
        if (key != null && supplier != null) {
            variables.put(key.toLowerCase().trim(), supplier);
        }
        return this;
    }

    /**
     * Copies the entries, not the map. Both maps then hold the same supplier objects, but later
     * registrations in either map are not seen by the other. Incoming keys replace existing ones
     * with the same name.
     */
    public EodMutableComponent importVariables(Map<String, Supplier<Object>> vars) {
        if (vars != null) {
            // Usiamo lo stesso oggetto per condividere i supplier
            variables.putAll(vars);
        }
        return this;
    }

    /**
     * Recupera il valore risolto di una variabile registrata.
     *
     * <p>
     * Se la variabile è un supplier, il supplier viene valutato al momento della chiamata.
     * Se la variabile non esiste o è nulla, restituisce una stringa vuota.
     * </p>
     *
     * @param key il nome della variabile da risolvere
     * @return il valore della variabile come stringa, o stringa vuota se non trovata
     */
    public String getVariableValue(String key) {
        if (key == null) return "";

        // Keys are normalized the same way as at registration, so lookups ignore case and
        // surrounding spaces. A missing key and a supplier returning null both give "".
        Supplier<Object> supplier = variables.get(key.toLowerCase().trim());
        if (supplier != null) {
            // The supplier runs on every call, so dynamic values are read fresh each time.
            Object obj = supplier.get();
            return obj != null ? obj.toString() : "";
        }
        return "";
    }

    /**
     * Sostituisce le variabili ${nome} nel testo con i valori registrati.
     *
     * <p>
     * Il metodo cerca pattern ${variabile} e li sostituisce con i valori corrispondenti
     * dalla mappa delle variabili. Le variabili non trovate vengono lasciate invariate.
     * </p>
     *
     * @param text il testo contenente i placeholder do tipo ${variabile}
     * @return il testo con le variabili sostituite (se trovate) o lasciate invariate (se non trovate)
     */
    private String resolveTextVariables(String text) {
        // Text without "${" is returned unchanged, including null.
        if (text == null || !text.contains("${")) return text;

        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            // Only "${" opens a placeholder. A lone '$' or '{' is copied like any other character.
            if (c == '$' && i + 1 < text.length() && text.charAt(i + 1) == '{') {
                int start = i;
                i += 2;
                int varStart = i;
                while (i < text.length() && text.charAt(i) != '}') i++;
                
                // The closing brace was found. The name is lowercased and trimmed, so "${ Player
                // }" matches "player".
                if (i < text.length()) {
                    String varName = text.substring(varStart, i).toLowerCase().trim();
                    if (variables.containsKey(varName)) {
                        // The value goes straight into the output and is not scanned again, so a
                        // value containing "${...}" is not expanded.
                        sb.append(getVariableValue(varName));
                    } else {
                        // Unknown names keep the whole placeholder, braces included: "${x}" stays
                        // "${x}".
                        sb.append(text, start, i + 1);
                    }
                    i++;
                } else {
                    // With no closing brace, everything from "${" to the end is copied unchanged.
                    sb.append(text.substring(start));
                    break;
                }
            } else {
                sb.append(c);
                i++;
            }
        }
        return sb.toString();
    }

    /**
     * Restituisce lo stile corrente del componente.
     *
     * @return lo stile del componente
     */
    @Override
    public @NotNull Style m_7383_() {
        return this.style;
    }

    /**
     * Restituisce i contenuti del componente con variabili risolte.
     *
     * <p>
     * Il contenuto restituito è un LiteralContents che contiene il testo con
     * tutte le variabili ${nome} sostituite con i valori correnti.
     * </p>
     *
     * @return i contenuti del componente come LiteralContents
     */
    @Override
    public ComponentContents m_214077_() {
        // Built anew on every call, so each call reads the suppliers again.
        String resolved = resolveTextVariables(rawText);
        return new LiteralContents(resolved);
    }

    /**
     * Restituisce la lista dei componenti figli del sottocomponente.
     *
     * @return lista dei componenti figli
     */
    @Override
    public List<Component> m_7360_() {
        // Returns the live list, not a copy. Changes made through it change this component.
        return this.siblings;
    }

    public FormattedCharSequence m_7532_() {
        Language language = Language.m_128107_();
        // Rebuilt only when the language instance changes. Changes to text, style, variables or
        // children after the first call do not refresh the cached sequence.
        if (this.decomposedWith != language) {
            this.visualOrderText = language.m_5536_(this);
            this.decomposedWith = language;
        }

        return this.visualOrderText;
    }

    /**
     * Imposta lo stile del componente.
     *
     * @param style il nuovo stile da applicare
     * @return questo EodMutableComponent per il chaining fluente
     */
    public EodMutableComponent setStyle(Style style) {
        // A null style falls back to the empty style, the same one a new component starts with.
        this.style = style != null ? style : Style.f_131099_;
        return this;
    }

    /**
     * Modifica lo stile corrente usando un operatore.
     *
     * <p>
     * Applica un'operazione unaria allo stile esistente, permettendo
     * modifiche incrementali come impostare il grassetto o il colore.
     * </p>
     *
     * @param style l'operatore da applicare allo stile corrente
     * @return questo EodMutableComponent per il chaining fluente
     */
    public EodMutableComponent withStyle(UnaryOperator<Style> style) {
        // The operator receives the current style, and its result replaces it.
        this.style = style.apply(this.style);
        return this;
    }

    /**
     * Aggiunge un componente figlio creando un nuovo EodMutableComponent dal testo.
     *
     * @param text il testo per il nuovo componente figlio
     * @return questo EodMutableComponent per il chaining fluente
     */
    public EodMutableComponent append(String text) {
        // Same as append(Component), so the new child gets this component's variables.
        return append(new EodMutableComponent(text));
    }

    /**
     * Aggiunge un componente figlio esistente.
     *
     * <p>
     * Il componente viene aggiunto alla lista dei figli. Se il componente
     * è un EodMutableComponent, riceve le variabili registrate in questo componente.
     * </p>
     *
     * @param component il componente da aggiungere come figlio
     * @return questo EodMutableComponent per il chaining fluente
     */
    public EodMutableComponent append(Component component) {
        if (component != null) {
            // Variables are copied now, and this component's entries replace the child's on equal
            // keys. Variables registered here later reach the child only when toMinecraftMutable
            // copies them again.
            if (component instanceof EodMutableComponent) {
                EodMutableComponent childEod = (EodMutableComponent) component;
                childEod.importVariables(this.variables); 
            }
            this.siblings.add(component);
        }
        return this;
    }

    /**
     * Verifica se il componente ha un effetto gradiente.
     *
     * @return true se lo stile contiene un colore gradiente, false altrimenti
     */
    @Override
    public boolean hasGradient() {
        // True only when the serialized color text of the style contains ':'.
        return this.style.m_131135_() != null &&
                this.style.m_131135_().m_131274_().contains(":");
    }

    /**
     * Restituisce la versione di questo componente.
     *
     * @return la versione del componente EodMutableComponent
     */
    @Override
    public String getEodVersion() {
        return "v1.0.1-forge1.20.1";
    }

    /**
     * Analizza una stringa con proprietà tra parentesi quadre per creare un EodMutableComponent.
     *
     * <p>
     * Supporta blocchi annidati e proprietà nella forma chiave:[valore].
     * Il parsing è ricorsivo e gestisce correttamente i blocchi annidati.
     * </p>
     *
     * <h3>Esempio di sintassi supportata:</h3>
     * <pre>
     * [color:[red] bold:[true] value:[Testo]]
     * [values:[uno:due] colors:[red:green]]
     * </pre>
     *
     * @param rawMessage il messaggio da analizzare
     * @return un EodMutableComponent con tutti gli stili applicati
     */
    public static EodMutableComponent parse(String rawMessage) {
        // Null input gives an empty component rather than an exception.
        if (rawMessage == null) return new EodMutableComponent("");

        String trimmed = rawMessage.trim();
        Deque<Style> styleStack = new ArrayDeque<>();
        // The empty style always sits at the bottom of the stack, so peek() has a style to return
        // while parsing.
        styleStack.push(Style.f_131099_);

        // One outer bracket pair is stripped only when the trimmed text both starts with '[' and
        // ends with ']'.
        if (trimmed.startsWith("[") && trimmed.endsWith("]")) {
            String inner = trimmed.substring(1, trimmed.length() - 1);
            return parseContext(inner, styleStack);
        }

        return parseContext(trimmed, styleStack);
    }

    /**
     * Parsing contestuale che gestisce la ricorsione.
     *
     * <p>
     * Il metodo si adatta alla presenza di attributi (stile) o di blocchi annidati (contenuto).
     * Gestisce correttamente la nidificazione tramite uno stack di stili.
     * </p>
     *
     * @param segment    il segmento di testo da analizzare
     * @param styleStack lo stack degli stili per la gestione dell'ereditarietà
     * @return un EodMutableComponent rappresentante il segmento analizzato
     */
    private static EodMutableComponent parseContext(String segment, Deque<Style> styleStack) {
        EodMutableComponent rootComponent = new EodMutableComponent("");
        // An empty or null segment gives an empty component with no children.
        if (segment == null || segment.isEmpty()) return rootComponent;

        /**
         * Analisi delle proprietà dello stile
         */
        Map<String, String> props = extractProperties(segment);

        /**
         * CASO A: Il blocco contiene proprietà chiave:[valore]
         *
         * Se vengono trovati attributi come 'values' o 'value', il contenuto viene
         * analizzato come un contenitore stilizzato.
         */
        if (!props.isEmpty() && (props.containsKey("values") || props.containsKey("value"))) {
            // Case A requires value or values. Style keys alone, such as "color:[red]", are not
            // applied here. The segment then falls through to case B and is read as text and
            // blocks.
            Style currentStyle = deriveStyle(styleStack.peek(), props);
            // Pushed so nested blocks inherit this style. It is popped again before returning,
            // which keeps the stack balanced.
            styleStack.push(currentStyle);

            /**
             * Gestione della lista di valori: ogni nodo riceve il colore della lista
             * colors alla sua posizione, o l'ultimo se i nodi sono più dei colori.
             */
            EodMutableComponent subComponent = new EodMutableComponent("");

            if (props.containsKey("values")) {
                // Nodes are split on ':' only outside brackets: "a:[b:c]:d" gives "a", "[b:c]" and
                // "d".
                List<String> nodes = splitSmart(props.get("values"));
                List<TextColor> colorPool = new ArrayList<>();

                /**
                 * Estrazione colori dalla proprietà colors:[red:blue].
                 */
                if (props.containsKey("colors")) {
                    // Brackets are removed first. Names that fail to parse are dropped, so the
                    // colors after them move up one position.
                    String cleanColors = props.get("colors").replace("[", "").replace("]", "");
                    for (String c : cleanColors.split(":")) {
                        TextColor tc = TextColor.m_131268_(c.trim());
                        if (tc != null) colorPool.add(tc);
                    }
                }

                for (int i = 0; i < nodes.size(); i++) {
                    /**
                     * Ogni nodo eredita lo stile del contenitore.
                     */
                    Style nodeStyle = currentStyle;
                    ClickEvent parentClickEvent = currentStyle.m_131182_();

                    /**
                     * Priorità all'assegnazione per ogni nodo della lista colori
                     */
                    if (!colorPool.isEmpty()) {
                        // Node i takes color i, and nodes past the end of the list repeat the last
                        // color. Three nodes with "red:green" give red, green, green.
                        TextColor chosenColor = colorPool.get(Math.min(i, colorPool.size() - 1));
                        nodeStyle = nodeStyle.m_131148_(chosenColor);
                    } else if (props.get("colors") != null && props.get("colors").contains(":")) {
                        nodeStyle = nodeStyle.m_131148_(TextColor.m_131268_(props.get("colors")));
                    }

                    /**
                     * Mantiene l'evento click se presente
                     */
                    if (parentClickEvent != null) {
                        // Reapplies the container's click event to the node style. The shake
                        // marker also travels in this event.
                        nodeStyle = nodeStyle.m_131142_(parentClickEvent);
                    }

                    // The node style is on top while the node's content is parsed, so plain text
                    // inside the node gets that style.
                    styleStack.push(nodeStyle);
                    EodMutableComponent parsedNode = parseContext(nodes.get(i), styleStack);
                    // The wrapper returned by parseContext also gets the node style, which
                    // replaces any style it already had.
                    parsedNode.setStyle(nodeStyle);

                    subComponent.append(parsedNode);
                    // This pop pairs with the push above, so the next node starts again from the
                    // container style.
                    styleStack.pop();
                }
            } else {
                // The value is parsed with the container style on top of the stack. The result
                // then also gets that style directly.
                subComponent = parseContext(props.get("value"), styleStack);
                subComponent.setStyle(currentStyle);
            }

            styleStack.pop();
            return subComponent;
        }

        /**
         * CASO B: Solo blocchi annidati [..] o testo puro
         * 
         * Si occupa di annidare i componenti attraverso la scansione carattere per carattere
         * per tracciare correttamente le parentesi quadre.
         */
        StringBuilder plainTextBuffer = new StringBuilder();
        int pos = 0;

        while (pos < segment.length()) {
            char c = segment.charAt(pos);

            /**
             * Identificazione di un nuovo blocco di apertura
             */
            if (c == '[') {
                /**
                 * Aggiunge l'eventuale testo accumulato prima del blocco corrente
                 */
                if (plainTextBuffer.length() > 0) {
                    // Text before a block is flushed first, so the children keep their source
                    // order.
                    EodMutableComponent textNode = new EodMutableComponent(plainTextBuffer.toString());
                    // Text nodes take the style on top of the stack, which is the nearest
                    // enclosing container's style.
                    textNode.setStyle(styleStack.peek());
                    rootComponent.append(textNode);
                    plainTextBuffer.setLength(0);
                }

                /**
                 * Estrazione del blocco tra le parentesi con un contatore di
                 * annidamento.
                 */
                int depth = 1;
                // Skips the '[' and counts depth: each '[' adds one and each ']' removes one, so
                // inner blocks stay inside this one.
                pos++;
                int start = pos;

                while (pos < segment.length() && depth > 0) {
                    char cc = segment.charAt(pos);
                    if (cc == '[') depth++;
                    else if (cc == ']') depth--;
                    pos++;
                }

                // An unclosed block has consumed the rest of the segment, and nothing is added for
                // it.
                if (depth == 0) {
                    // pos - 1 leaves out the closing ']'.
                    String nodeContent = segment.substring(start, pos - 1);
                    // The block shares the stack, so it inherits the current style unless it
                    // declares its own.
                    EodMutableComponent sub = parseContext(nodeContent, styleStack);

                    rootComponent.append(sub);
                }
            } else {
                plainTextBuffer.append(c);
                pos++;
            }
        }

        /**
         * Gestione testo rimanente dopo tutti i blocchi
         */
        if (plainTextBuffer.length() > 0) {
            // Text after the last block, or a segment with no blocks at all, becomes a final node.
            EodMutableComponent trailingNode = new EodMutableComponent(plainTextBuffer.toString());
            trailingNode.setStyle(styleStack.peek());
            rootComponent.append(trailingNode);
        }

        return rootComponent;
    }

    /**
     * Sintassi: [... color:[...] bold:[true] ...]
     * Applica allo stile padre le proprietà di colore e formattazione trovate.
     */
    private static Style deriveStyle(Style parent, Map<String, String> props) {
        // Starts from the parent style, so any property not listed here is inherited unchanged.
        Style style = parent;

        /**
         * Il colore su un messaggio comporta la definizione del colore per tutto il messaggio
         */
        if (props.containsKey("color")) {
            String colorVal = props.get("color");
            TextColor color = TextColor.m_131268_(colorVal);
            // An unknown color name leaves the inherited color in place.
            if (color != null) {
                style = style.m_131148_(color);
            }
        }

        if (props.containsKey("bold")) {
            // Boolean.parseBoolean is true only for "true", ignoring case. Any other value sets
            // the flag to false rather than inheriting it.
            style = style.m_131136_(Boolean.parseBoolean(props.get("bold")));
        }

        if (props.containsKey("italic")) {
            style = style.m_131155_(Boolean.parseBoolean(props.get("italic")));
        }

        if (props.containsKey("underlined")) {
            style = style.m_131162_(Boolean.parseBoolean(props.get("underlined")));
        }

        if (props.containsKey("strikethrough")) {
            style = style.m_178522_(Boolean.parseBoolean(props.get("strikethrough")));
        }

        if (props.containsKey("obfuscated")) {
            style = style.m_178524_(Boolean.parseBoolean(props.get("obfuscated")));
        }

        /**
         * Gestione simbolica del tremolio
         */
        if (props.containsKey("shake") && Boolean.parseBoolean(props.get("shake"))) {
            // Shake is stored as a click event whose text EodShakeTransform.marked looks for, so
            // it shares the click event slot. Only a true value adds it, and false does not remove
            // an inherited marker.
            style = style.m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "EOD_SHAKE_TEXT"));
        }

        return style;
    }

    /**
     * Estrae le proprietà attributo:valore scansionando manualmente per preservare
     * il formato ed il contenuto delle parentesi quadre.
     */
    private static Map<String, String> extractProperties(String content) {
        Map<String, String> map = new HashMap<>();
        int pos = 0;

        while (pos < content.length()) {
            char c = content.charAt(pos);
            // A key starts with a letter and continues with letters or digits. Any other character
            // is skipped one at a time.
            if (Character.isLetter(c)) {
                int start = pos;

                /**
                 * Scansione della chiave fino al delimitatore
                 */
                while (pos < content.length() && Character.isLetterOrDigit(content.charAt(pos))) {
                    pos++;
                }

                // Keys are lowercased, and a repeated key keeps its last value.
                String key = content.substring(start, pos).toLowerCase();

                /**
                 * Salta spazi e simbolo ':'
                 */
                while (pos < content.length() && (Character.isWhitespace(content.charAt(pos)) || content.charAt(pos) == ':')) pos++;

                // Spaces and colons before '[' are skipped, so "color:[red]", "color [red]" and
                // "color::[red]" read the same. Any word directly before a bracket block, as in
                // "text [x]", is taken as a key. A word not followed by '[' is dropped.
                if (pos < content.length() && content.charAt(pos) == '[') {
                    /**
                     * Estrazione valore con supporto per i contatori della parentesi quadre.
                     */
                    int depth = 1;
                    // The value keeps its inner brackets, so nested blocks survive for later
                    // parsing.
                    pos++;
                    int vStart = pos;

                    while (pos < content.length() && depth > 0) {
                        char cc = content.charAt(pos);
                        if (cc == '[') depth++;
                        else if (cc == ']') depth--;
                        pos++;
                    }

                    map.put(key, content.substring(vStart, depth == 0 ? pos - 1 : pos));
                    // Scanning resumes after the value, so keys inside a value are not read at
                    // this level.
                    continue;
                }
            }

            pos++;
        }

        return map;
    }

    /**
     * Analizza una stringa di valori separati da ':' preservando i blocchi annidati delle quadre.
     */
    private static List<String> splitSmart(String val) {
        List<String> res = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        int depth = 0;

        // Depth tracks brackets so that only top-level ':' characters split.
        for (char c : val.toCharArray()) {
            if (c == '[') depth++;
            else if (c == ']') depth--;

            if (c == ':' && depth == 0) {
                // Empty parts are dropped: "a::b" gives "a" and "b".
                if (sb.length() > 0) {
                    res.add(sb.toString().trim());
                    sb.setLength(0);
                }
            } else {
                sb.append(c);
            }
        }

        if (sb.length() > 0) res.add(sb.toString().trim());

        return res;
    }

    /**
     * Converte questo EodMutableComponent in un MutableComponent di Minecraft.
     *
     * <p>
     * La conversione preserva tutti gli stili, gli interpolazioni del gradiente,
     * e le variabili sostituite. Il testo viene suddiviso carattere per carattere
     * per applicare correttamente gli gradienti.
     * </p>
     *
     * @return un MutableComponent di Minecraft rappresentante questo componente EOD
     */
    @Override
    public MutableComponent toMinecraftMutable() {
        // The root has no content of its own. Text and then children are appended to it in order.
        MutableComponent vanillaRoot = Component.m_237119_();
        String resolvedText = resolveTextVariables(this.rawText);
        String colorString = this.style.m_131135_() != null ? this.style.m_131135_().m_131274_() : "";
        List<TextColor> gradientColors = parseGradientExpression(colorString);

        /**
         * Suddividiamo il testo in componenti singoli per preservare l'effetto
         * del gradiente attraverso tutto il messaggio.
         */
        if (!resolvedText.isEmpty()) {
            // Only two or more parsed colors make a gradient. A single color, or none, gives one
            // plain child.
            if (gradientColors != null && gradientColors.size() >= 2) {
                int len = resolvedText.length();
                for (int i = 0; i < len; i++) {
                    // The ratio runs from 0 at the first char to 1 at the last. With 5 chars, char
                    // 2 gets 0.5. A single character gets 0, the first color.
                    float ratio = (len > 1) ? (float) i / (len - 1) : 0.0f;
                    TextColor interpolatedColor = interpolateColor(gradientColors, ratio);
                    // Only the color changes per character; all other style parts are kept.
                    Style singleStyle = style.m_131148_(interpolatedColor);
                    vanillaRoot.m_7220_(Component.m_237113_(String.valueOf(resolvedText.charAt(i)))
                            .m_6270_(singleStyle));
                }
            } else {
                vanillaRoot.m_7220_(Component.m_237113_(resolvedText).m_6270_(style));
            }
        }

        /**
         * Convertiamo ricorsivamente tutti i componenti figli
         */
        for (Component sibling : this.m_7360_()) {
            if (sibling instanceof EodMutableComponent) {
                EodMutableComponent eodSibling = (EodMutableComponent) sibling;
                // Variables are copied again before converting, so this component's values replace
                // the child's on equal keys.
                eodSibling.importVariables(this.variables);
                vanillaRoot.m_7220_(eodSibling.toMinecraftMutable());
            } else if (sibling instanceof IEodComponent) {
                // Other IEodComponent children convert themselves. Plain components are appended
                // unchanged.
                vanillaRoot.m_7220_(((IEodComponent) sibling).toMinecraftMutable());
            } else {
                vanillaRoot.m_7220_(sibling);
            }
        }

        return vanillaRoot;
    }

    /**
     * Restituisce la mappa completa delle variabili registrate nel componente.
     *
     * <p>
     * Permette l'ispezione delle variabili definite localmente.
     * Le variabili di questo componente verranno passate automaticamente
     * a qualsiasi componente figlio aggiunto successivamente al nodo.
     * </p>
     *
     * @return la mappa delle variabili registrate
     */
    public Map<String, Supplier<Object>> getVariables() {
        // Returns the live map, so changes made through it affect resolution here.
        return variables;
    }

    /**
     * Calcola e restituisce il colore interpolato per un valore di rapporto specifico.
     *
     * <p>
     * Utilizzato per replicare i gradienti definiti da colori multipli.
     * Supporta gradienti tra 2 o più punti colore utilizzando interpolazione lineare RGB.
     * </p>
     *
     * @param colorString la stringa contenente i valori colore separati da ':' (es. "red:blue:green")
     * @param ratio       il rapporto di interpolazione compreso tra 0.0 e 1.0
     * @return il colore testo interpolato della stringa colors
     */
    public TextColor getInterpolatedColor(String colorString, float ratio) {
        List<TextColor> gradientColors = parseGradientExpression(colorString);
        if (gradientColors != null && gradientColors.size() >= 2) {
            return interpolateColor(gradientColors, ratio);
        }

        // Without at least two parsable colors, the whole string is parsed as one color. The
        // result may be null.
        return TextColor.m_131268_(colorString);
    }

    /**
     * Analizza un'espressione di gradiente del tipo colore:colore o gradient(colore:colore)
     *
     * @param colorStr la stringa dei colori da analizzare
     * @return lista di colori per l'interpolazione, oppure null se non è un gradiente
     */
    private List<TextColor> parseGradientExpression(String colorStr) {
        // The string needs a ':' to count as a gradient. "red" alone gives null.
        if (colorStr == null || !colorStr.contains(":")) return null;

        // "gradient(" and ")" are removed anywhere in the string, so "gradient(red:blue)" and
        // "red:blue" give the same list.
        String cleanStr = colorStr.replace("gradient(", "").replace(")", "");
        String[] tokens = cleanStr.split(":");
        List<TextColor> colors = new ArrayList<>();

        for (String token : tokens) {
            TextColor c = TextColor.m_131268_(token.trim());
            if (c != null) colors.add(c);
        }

        // This may return a single color when only one token parses, so callers check for at least
        // two.
        return colors.isEmpty() ? null : colors;
    }

    /**
     * Calcola l'interpolazione lineare RGB tra la lista dei colori.
     *
     * @param colors la l'elenco dei colori per l'interpolazione
     * @param ratio  posizione di interpolazione nel range (0.0-1.0)
     * @return il colore interpolato
     */
    private TextColor interpolateColor(List<TextColor> colors, float ratio) {
        // n colors make n - 1 segments. With 3 colors and ratio 0.75, the target is 1.5: segment
        // 1, local ratio 0.5, halfway between colors 1 and 2.
        int segments = colors.size() - 1;
        float target = ratio * segments;
        int idx = (int) Math.floor(target);

        // A ratio of 1.0 or more lands on or past the end and returns the last color, so idx + 1
        // never reaches past the list.
        if (idx >= segments) return colors.get(colors.size() - 1);

        float localRatio = target - idx;
        TextColor c1 = colors.get(idx);
        TextColor c2 = colors.get(idx + 1);

        /**
         * Estrazione componenti di colore e interpolazione lineare per ogni canale
         */
        int r = (int) (((c1.m_131265_() >> 16) & 0xFF) * (1 - localRatio) + ((c2.m_131265_() >> 16) & 0xFF) * localRatio);
        int g = (int) (((c1.m_131265_() >> 8) & 0xFF) * (1 - localRatio) + ((c2.m_131265_() >> 8) & 0xFF) * localRatio);
        int b = (int) ((c1.m_131265_() & 0xFF) * (1 - localRatio) + (c2.m_131265_() & 0xFF) * localRatio);

        // Channels are truncated to int. Red 0xFF0000 to blue 0x0000FF at 0.5 gives 0x7F007F.
        return TextColor.m_131266_((r << 16) | (g << 8) | b);
    }

    /**
     * Restituisce una rappresentazione stringa dettagliata del componente.
     *
     * <p>
     * Include il testo grezzo, le variabili registrate, lo stile e i componenti figli.
     * Utilizzato principalmente per debugging e logging.
     * </p>
     *
     * @return la rappresentazione stringa del componente
     */
    @Override
    public String toString() {
        // The style is shown only when it is not the shared empty style instance.
        StringBuilder sb = new StringBuilder("EodComponent{" + "text='" + rawText + "'");

        if (!variables.isEmpty()) sb.append(", registeredVariables=").append(variables.keySet());

        if (style != Style.f_131099_) sb.append(", style=").append(style);

        if (!siblings.isEmpty()) sb.append(", siblings=").append(siblings);

        sb.append("}");
        
        return sb.toString();
    }
}
