package com.solsanor.client.render.font;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Interfaccia che definisce un EodComponent personalizzato
 * con supporto per gradienti della variante SolsaNorFont
 */
public interface IEodComponent extends net.minecraft.network.chat.Component {

    /**
     * Indica se il componente ha un colore a gradiente.
     * @return true se lo stile contiene un gradiente
     */
    boolean hasGradient();

    /**
     * Restituisce la versione dell'EodComponent.
     * @return versione dell'EodComponent
     */
    String getEodVersion();

    /**
     * Converte il componente in un MutableComponent vanilla.
     * Un EodMutableComponent usa la propria conversione; gli altri
     * copiano testo, stile e figli.
     *
     * @return il MutableComponent di Minecraft analogo
     */
    default MutableComponent toMinecraftMutable() {
        // Delega alla conversione specifica di EodMutableComponent
        if (this instanceof EodMutableComponent) return ((EodMutableComponent) this).toMinecraftMutable();

        // Copia di testo, stile e figli per le altre implementazioni
        String fullText = this.getString();
        int ownLength = fullText.length();
        for (Component sibling : this.m_7360_()) ownLength -= sibling.getString().length();
        MutableComponent vanillaMutable = Component.m_237113_(fullText.substring(0, ownLength));
        // Other implementations take their own text from getString, without the children's text, and keep their own style.
        vanillaMutable.m_6270_(this.m_7383_());

        // Children are attached as they are, without being converted.
        for (Component sibling : this.m_7360_()) vanillaMutable.m_7220_(sibling);

        return vanillaMutable;
    }
}
