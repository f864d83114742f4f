/*
 * Provides a config row that shows a label and the current value, or the selection count for list
 * values. A left click opens a nested picker screen. The picker lists ids from the registry named
 * by `registry`, filters them by a search string and splits them into pages. Rows toggle or
 * replace the selection, and typed ids or `#` tags can also be added. Apply writes the selection
 * back through the setter and returns to the previous screen, so save and reset have nothing to
 * do.
 */
package org.com.bunkercore.screen.entry;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraftforge.registries.ForgeRegistries;

import org.com.bunkercore.client.PreviewItemRenderer;

public final class RegistrySelectEntry extends ConfigEntry {
    /**
     * Holds one pickable entry: `id` is the registry key as a string and what gets stored, `name`
     * is the display text, and `icon` is an empty stack when there is nothing to draw.
     */
    private record Choice(String id, String name, ItemStack icon) {}

    /**
     * Chooses the branch in choices(); an unrecognised value lists nothing except preserved
     * selections.
     */
    private final String registry;
    /**
     * When true, rows toggle and apply passes an ArrayList of ids; when false, a pick replaces the
     * selection and apply passes a single String, or "" if nothing is selected.
     */
    private final boolean multiple;
    /**
     * May return a List, whose elements are read with String.valueOf, or a scalar read with
     * toString; null or blank means no selection.
     */
    private final Supplier<Object> getter;
    private final Consumer<Object> setter;
    public RegistrySelectEntry(Component labelName,String registry,boolean multiple,Supplier<Object> getter, Consumer<Object> setter) { super(labelName); this.registry = registry; this.multiple=multiple; this.getter=getter; this.setter=setter; }
    /**
     * Caches the row bounds for the click test. The label and value each get half the row minus 8
     * px, at least 10 px; for example, a 300 px row allows 142 px each.
     */
    @Override
    public void m_6311_(GuiGraphics g,int i,int y,int left,int entryW,int h,int mouseX,int mouseY,boolean hovered,float pt){ x=left;this.y=y;width=entryW;height=h;
        Font font=Minecraft.m_91087_().f_91062_; g.m_280509_(left,y,left+entryW,y+h,hovered?0xFF354050:0xFF252B34); g.m_280056_(font,font.m_92834_(labelName.getString(),Math.max(10,entryW/2-8)),left+4,y+6,0xFFE2E8F0,false);
        Object v=getter.get(); g.m_280056_(font,font.m_92834_((v instanceof List<?> l?l.size()+" 已选 · 选择…":v+" ▸"),Math.max(10,entryW/2-8)),left+entryW/2,y+6,0xFF8FCAFF,false); }
    /**
     * Reacts only to button 0 inside the cached bounds. Each click builds a new Picker, so the
     * registries are scanned again with the current screen as parent.
     */
    @Override
    public boolean m_6375_(double mx,double my,int b){ if(b!=0||mx<x||mx>x+width||my<y||my>y+height) return false; Minecraft m=Minecraft.m_91087_(); m.m_91152_(new Picker(m.f_91080_)); return true; }
    private List<Choice> choices(){ List<Choice> out=new ArrayList<>(); switch(registry){
        case "item" -> ForgeRegistries.ITEMS.getEntries().forEach(e->out.add(new Choice(e.getKey().m_135782_().toString(),e.getValue().m_41466_().getString(),new ItemStack(e.getValue()))));
        case "block" -> ForgeRegistries.BLOCKS.getEntries().forEach(e->out.add(new Choice(e.getKey().m_135782_().toString(),e.getValue().m_49954_().getString(),new ItemStack(e.getValue()))));
        // Uses an entity's spawn egg as its icon when one exists, otherwise the empty stack.
        case "entity" -> ForgeRegistries.ENTITY_TYPES.getEntries().forEach(e->{var egg=SpawnEggItem.m_43213_(e.getValue());out.add(new Choice(e.getKey().m_135782_().toString(),e.getValue().m_20676_().getString(),egg==null?ItemStack.f_41583_:new ItemStack(egg)));});
        case "attribute" -> ForgeRegistries.ATTRIBUTES.getEntries().forEach(e->out.add(new Choice(e.getKey().m_135782_().toString(),Component.m_237115_(e.getValue().m_22087_()).getString(),ItemStack.f_41583_)));
        case "enchantment" -> ForgeRegistries.ENCHANTMENTS.getEntries().forEach(e->out.add(new Choice(e.getKey().m_135782_().toString(),Component.m_237115_(e.getValue().m_44704_()).getString(),ItemStack.f_41583_)));
        case "effect" -> ForgeRegistries.MOB_EFFECTS.getEntries().forEach(e->out.add(new Choice(e.getKey().m_135782_().toString(),e.getValue().m_19482_().getString(),ItemStack.f_41583_)));
        // Reads dimension keys from the client connection when present; without one it falls back
        // to three fixed vanilla ids.
        case "dimension" -> { var net=Minecraft.m_91087_().m_91403_(); if(net!=null) net.m_105151_().forEach(k->out.add(new Choice(k.m_135782_().toString(),k.m_135782_().toString(),ItemStack.f_41583_))); else for(String d:List.of("minecraft:overworld","minecraft:the_nether","minecraft:the_end")) out.add(new Choice(d,d,ItemStack.f_41583_)); }
        // Biomes are listed only while a client level exists. Names come from the
        // `biome.<namespace>.<path>` translation key.
        case "biome" -> { var lv=Minecraft.m_91087_().f_91073_; if(lv!=null) lv.m_9598_().m_175515_(Registries.f_256952_).m_6566_().forEach(k->out.add(new Choice(k.toString(),Component.m_237115_("biome."+k.m_135827_()+"."+k.m_135815_()).getString(),ItemStack.f_41583_))); }
        // Sorting is by plain id string, so ordering follows namespace first, for example "a:z"
        // before "b:a".
        default -> {} } out.sort(Comparator.comparing(Choice::id)); return out; }
    /**
     * These are empty because values are pushed through the setter as soon as the picker's apply
     * button is pressed.
     */
    @Override public void save(){} @Override public void reset(){}
    /**
     * `selected` keeps insertion order, so in single mode the first element is the one just
     * chosen. `shown` is the current page slice, which render uses to place icons.
     */
    private final class Picker extends Screen { private final Screen parent; private final List<Choice> all=choices(); private final LinkedHashSet<String> selected=new LinkedHashSet<>(); private List<Choice> filtered=List.of(); private String q=""; private int page; private EditBox search; private List<Choice> shown=List.of();
        /**
         * Appends any selected id missing from the registry list with a placeholder name, after
         * sorting, so unknown ids and tags stay visible and are kept on apply.
         */
        Picker(Screen p){super(labelName);parent=p;Object v=getter.get(); if(v instanceof List<?> l)l.forEach(x->selected.add(String.valueOf(x))); else if(v!=null&&!v.toString().isBlank())selected.add(v.toString()); var seen=new HashSet<String>(); all.forEach(c->seen.add(c.id)); for(String s:selected) if(!seen.contains(s)) all.add(new Choice(s,"未加载 / 标签（保留）",ItemStack.f_41583_)); }
        /**
         * The search box and add button must be added first and second, because rebuildRows keeps
         * exactly the first two children. Restoring `q` keeps the filter when init runs again.
         * Typing resets to page 0.
         */
        @Override protected void m_7856_(){ search=m_142416_(new EditBox(f_96547_,12,26,Math.max(80,f_96543_-130),20,Component.m_237113_("搜索名称、模组或 ID"))); search.m_94199_(512); search.m_94144_(q); search.m_94151_(s->{q=s;page=0;refresh();});
            // A leading `#` is stripped only for parsing; the stored value keeps it, so
            // "#minecraft:logs" is checked as "minecraft:logs" and saved with the hash. Input that
            // fails to parse is ignored.
            m_142416_(Button.m_253074_(Component.m_237113_("添加 ID / 标签"),b->{String s=q.trim();String id=s.startsWith("#")?s.substring(1):s;if(ResourceLocation.m_135820_(id)!=null){if(!multiple)selected.clear();selected.add(s);if(all.stream().noneMatch(c->c.id.equals(s)))all.add(new Choice(s,s,ItemStack.f_41583_));refresh();}}).m_252987_(f_96543_-112,26,100,20).m_253136_()); refresh(); m_264313_(search); }
        /**
         * Rows fit 24 px slots below a 104 px reserve, at least one; a 240 px screen gives 5.
         * Matching is a case-insensitive substring test on id or name, so an empty query keeps
         * everything.
         */
        private int rows(){return Math.max(1,(f_96544_-104)/24);} private void refresh(){String q=this.q.toLowerCase(Locale.ROOT);filtered=all.stream().filter(c->c.id.toLowerCase(Locale.ROOT).contains(q)||c.name.toLowerCase(Locale.ROOT).contains(q)).toList();rebuildRows();}
        // The first two children (search box and add button) are kept; everything after them is rebuilt.
        private void rebuildRows(){var children=new ArrayList<>(m_6702_());for(int i=2;i<children.size();i++)m_169411_(children.get(i));int rows=rows();page=Math.max(0,Math.min(page,Math.max(0,(filtered.size()-1)/rows)));int s=page*rows,e=Math.min(filtered.size(),s+rows);shown=filtered.subList(s,e);for(int i=0;i<shown.size();i++){Choice c=shown.get(i);String label=(selected.contains(c.id)?"✓ ":"")+c.name+"  ["+c.id+"]";m_142416_(Button.m_253074_(Component.m_237113_(f_96547_.m_92834_(label,Math.max(40,f_96543_-64))),btn->{if(multiple){if(!selected.remove(c.id))selected.add(c.id);}else {selected.clear();selected.add(c.id);}rebuildRows();}).m_252987_(34,54+i*24,f_96543_-46,22).m_253136_());}
            // The previous and next buttons only move `page`; rebuildRows clamps it into range.
            // The apply label's count stays current because every toggle rebuilds these buttons.
            int navW=Math.max(40,(f_96543_-32)/3);m_142416_(Button.m_253074_(Component.m_237113_("上一页"),b->{page--;rebuildRows();}).m_252987_(8,f_96544_-32,navW,20).m_253136_());m_142416_(Button.m_253074_(Component.m_237113_("应用 ("+selected.size()+")"),b->{setter.accept(multiple?new ArrayList<>(selected):selected.stream().findFirst().orElse(""));m_7379_();}).m_252987_(16+navW,f_96544_-32,navW,20).m_253136_());m_142416_(Button.m_253074_(Component.m_237113_("下一页"),b->{page++;rebuildRows();}).m_252987_(24+navW*2,f_96544_-32,navW,20).m_253136_());}
        /**
         * Icons sit in the left margin at each row's y plus 3. The page total rounds up and is at
         * least 1, so 11 matches on 5 rows shows "1 / 3".
         */
        @Override public void m_88315_(GuiGraphics g,int mx,int my,float pt){m_280273_(g);super.m_88315_(g,mx,my,pt);g.m_280653_(f_96547_,f_96539_,f_96543_/2,10,-1);for(int i=0;i<shown.size();i++)if(!shown.get(i).icon.m_41619_())PreviewItemRenderer.render(g,shown.get(i).icon,12,57+i*24);g.m_280056_(f_96547_,page+1+" / "+Math.max(1,(filtered.size()+rows()-1)/rows())+" · "+filtered.size()+" 项",12,f_96544_-46,0xFFAABBCC,false);}
        /**
         * Closing returns to the parent without calling the setter, which discards the picker's
         * selection.
         */
        @Override public void m_7379_(){f_96541_.m_91152_(parent);} }
}
