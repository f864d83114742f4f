package org.com.bunkercore.screen.widget;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

import org.com.bunkercore.utils.SDFRenderUtils;

/**
 * Мульти-уровневое контекстное меню с пагинацией для SDFGuiScreen.
 *
 * Возможности:
 * — Вложенные подменю (submenu), уровни раскрываются справа (или слева, если не хватает места)
 * — Автоматическая пагинация при превышении высоты экрана
 * — Кнопки &lt; / &gt; на панели навигации для перехода между страницами
 *
 * ──────────────────── БЫСТРЫЙ СТАРТ ────────────────────
 *
 * 1. Компонент
 *    private final PopupMenu contextMenu = new PopupMenu();
 *
 * 2. В init(): пункты меню
 *    contextMenu.item("Edit",    this::onEdit);
 *    contextMenu.separator();
 *    contextMenu.item("View",    this::onView);
 *    // Подменю "Find":
 *    PopupMenu find = new PopupMenu();
 *    find.item("Search", this::doSearch);
 *    find.disabledItem("No results");
 *    contextMenu.subItem("Find", find);
 *    contextMenu.separator();
 *    contextMenu.item("Delete",  this::onDelete);
 *
 *    // Пагинация внутри подменю:
 *    PopupMenu longMenu = new PopupMenu();
 *    for (int i = 0; i < 20; i++) longMenu.item("Option " + i, () -> {});
 *    contextMenu.subItem("Options", longMenu);  // уровень будет с навигацией, если не помещается
 *
 * 3. В render(): после всего UI
 *    contextMenu.render(g, mouseX, mouseY);
 *
 * 4. В mouseClicked(): в начале, до остальной логики
 *    if (contextMenu.mouseClicked(mx, my, btn)) return true;
 *
 * 5. Открыть меню (например, по ПКМ)
 *    contextMenu.open((int)mx, (int)my);
 */
public class PopupMenu {

    // ── Константы макета ────────────────────────────────────────────────────
    public  static final int ITEM_HEIGHT = 17;
    public  static final int NAV_HEIGHT  = 15;   // высота панели «< 1 / 3 >»
    private static final int PADDING_V   = 3;
    private static final int PADDING_H   = 8;
    private static final int ARROW_SPACE = 12;   // ширина зоны под стрелку ▸

    // ── Модель пункта ───────────────────────────────────────────────────────

    public static class Item {
        /**
         * label is null only for separators, so an item added with a null label also acts as one.
         * action is null for submenu, disabled and separator items.
         */
        final String    label;
        final Runnable  action;
        final PopupMenu subMenu;
        boolean enabled = true;

        Item(String label, Runnable action, PopupMenu sub) {
            this.label   = label;
            this.action  = action;
            this.subMenu = sub;
        }

        /** null label ⟺ разделитель */
        public boolean isSeparator() { return label == null; }
        public boolean hasSubMenu()  { return subMenu != null; }
    }

    // ── Один уровень видимой цепочки ────────────────────────────────────────

    private static class Level {
        final PopupMenu menu;
        /**
         * Bounds are fixed when the level is created and are used for every hit test. Changing the
         * page does not change them.
         */
        final int x, y, width, height;
        /**
         * Holds an absolute item index, page offset included, and is compared directly with item
         * indices when drawing. -1 means none.
         */
        int hovered  = -1;   // индекс пункта под курсором
        int openedBy = -1;   // индекс пункта этого меню, открывшего следующий уровень

        Level(PopupMenu menu, int x, int y, int w, int h) {
            this.menu = menu;
            this.x = x; this.y = y;
            this.width = w; this.height = h;
        }
    }

    // ── Состояние всего меню ─────────────────────────────────────────────────
    private final List<Item>  items  = new ArrayList<>();
    private final List<Level> levels = new ArrayList<>();   // цепочка: root → sub1 → sub2 → ...

    private boolean open      = false;
    private int     page      = 0;    // текущая страница этого меню
    private int     pageSize  = 0;    // 0 = без пагинации
    private int     pageCount = 1;

    // Для mouse-intent (треугольник намерения к подменю)
    private int prevMouseX, prevMouseY;

    // ── Builder API ──────────────────────────────────────────────────────────

    /** Добавить обычный пункт */
    public PopupMenu item(String label, Runnable action) {
        items.add(new Item(label, action, null));
        return this;
    }

    /** Добавить пункт с подменю — будет вложен на следующий уровень */
    public PopupMenu subItem(String label, PopupMenu sub) {
        items.add(new Item(label, null, sub));
        return this;
    }

    /** Добавить неактивный пункт */
    public PopupMenu disabledItem(String label) {
        Item it = new Item(label, null, null);
        it.enabled = false;
        items.add(it);
        return this;
    }

    /** Добавить разделитель */
    public PopupMenu separator() {
        items.add(new Item(null, null, null));
        return this;
    }

    /** Очистить все пункты */
    public void clear() { items.clear(); close(); }

    // ── Управление открытием ─────────────────────────────────────────────────

    /** Открыть меню в точке (x, y), с прижатием к границам экрана */
    public void open(int x, int y) {
        // Any previous chain is dropped first. With no items the menu stays closed.
        close();
        if (items.isEmpty()) return;

        Minecraft mc = Minecraft.m_91087_();
        Font font    = mc.f_91062_;
        int sw = mc.m_91268_().m_85445_();
        int sh = mc.m_91268_().m_85446_();

        int w = measureWidth(font);
        // Leaves a 2px margin above and below, matching the clamp below.
        paginate(sh - 4);
        int h = contentHeight();

        // Keeps 2px from each edge. If the menu is wider than the screen, Math.max wins and it
        // sits at x = 2.
        x = Math.max(2, Math.min(x, sw - w - 2));
        y = Math.max(2, Math.min(y, sh - h - 2));

        open = true;
        levels.add(new Level(this, x, y, w, h));
    }

    public void close() { open = false; levels.clear(); }
    public boolean isOpen() { return open; }
    public boolean hasOpenLevels() { return !levels.isEmpty(); }

    // ── Вычисление размеров ──────────────────────────────────────────────────

    private int measureWidth(Font font) {
        // Width is at least 60. A label 40 wide gives 40 + 16 + 12 = 68, since arrow space is
        // reserved on every item.
        int w = 60;
        for (Item it : items) {
            if (it.isSeparator()) continue;
            w = Math.max(w, font.m_92895_(it.label) + PADDING_H * 2 + ARROW_SPACE);
        }
        return w;
    }

    private int measureHeight() {
        return items.size() * ITEM_HEIGHT + PADDING_V * 2;
    }

    /**
     * Пагинация только если меню не помещается на экране целиком.
     * Если всё входит — навигация не нужна, все пункты показываются.
     * Если не входит — включается страничность и навигационная строка.
     */
    private void paginate(int maxScreenH) {
        // fitCount counts rows without a nav bar. With sh = 240, maxScreenH is 236 and fitCount =
        // (236 - 6) / 17 = 13. So 20 items paginate with pageSize = (236 - 6 - 15) / 17 = 12 and
        // pageCount = (20 + 11) / 12 = 2.
        int fitCount = (maxScreenH - PADDING_V * 2) / ITEM_HEIGHT;

        if (items.size() <= fitCount) {
            // Меню помещается — страничность не нужна
            pageSize  = 0;
            pageCount = 1;
            page      = 0;
        } else {
            // Не помещается — включаем страничность
            pageSize  = Math.max(1, (maxScreenH - PADDING_V * 2 - NAV_HEIGHT) / ITEM_HEIGHT);
            pageCount = (items.size() + pageSize - 1) / pageSize;
            // Pulls a page left from an earlier opening back into range after the item list or
            // screen height changed.
            page      = Math.max(0, Math.min(page, pageCount - 1));
        }
    }

    private int visibleCount() {
        if (pageSize <= 0) return items.size();
        // The last page holds the rest: 20 items, pageSize 12, page 1 gives 8.
        return Math.min(pageSize, items.size() - page * pageSize);
    }

    private int firstIndex() { return pageSize > 0 ? page * pageSize : 0; }

    private int navOffset() { return pageSize > 0 ? NAV_HEIGHT : 0; }

    private int contentHeight() { return (pageSize > 0 ? pageSize : items.size()) * ITEM_HEIGHT + PADDING_V * 2 + navOffset(); }

    // ── Рендеринг ────────────────────────────────────────────────────────────

    private boolean hasPrevMouse = false;

    public void render(GuiGraphics g, int mx, int my) {
        if (!open) return;

        Font font = Minecraft.m_91087_().f_91062_;

        // True only when the cursor moved since the last frame. The intent triangle is tested only
        // then, so a cursor resting in the gap between levels closes the child. Before the first
        // render there is no previous position.
        boolean mouseMoved = hasPrevMouse && (mx != prevMouseX || my != prevMouseY);

        // Перебираем уровни от корня к вложенным: каждый уровень может открыть или закрыть следующий
        for (int li = 0; li < levels.size(); li++) {
            Level lv = levels.get(li);
            boolean hasChild = (li + 1) < levels.size();

            // ── Вычисляем реальный hovered ────────────────────────────────
            int newHovered = -1;
            PopupMenu m = lv.menu;
            int fi = m.firstIndex(), vc = m.visibleCount();
            for (int vi = 0; vi < vc; vi++) {
                int ii = fi + vi;
                int iy = lv.y + PADDING_V + m.navOffset() + vi * ITEM_HEIGHT;
                if (mx >= lv.x && mx <= lv.x + lv.width
                        && my >= iy && my <= iy + ITEM_HEIGHT) {
                    newHovered = ii;
                    break;
                }
            }

            // Курсор находится внутри дочернего меню?
            // Если да — в текущих координатах курсор отсутствует в этом меню,
            // но подсветку надо сохранить, иначе подменю закроется
            boolean cursorInChild = false;
            if (hasChild && lv.openedBy >= 0) {
                Level child = levels.get(li + 1);
                cursorInChild = mx >= child.x && mx <= child.x + child.width
                             && my >= child.y && my <= child.y + child.height;
            }
            // Triangle intent тоже считается «курсор в дочернем»
            if (!cursorInChild && hasChild && lv.openedBy >= 0 && mouseMoved) {
                Level child = levels.get(li + 1);
                cursorInChild = inSubMenuIntentTriangle(mx, my, lv, child);
            }

            // Если курсор внутри дочернего — подсветка родительского элемента
            // определяется по openedBy, а не по текущим координатам
            if (cursorInChild && lv.openedBy < lv.menu.items.size()
                    && lv.menu.items.get(lv.openedBy).hasSubMenu()) {
                newHovered = lv.openedBy;
            }

            lv.hovered = newHovered;

            // ── Обновляем дочерний уровень ───────────────────────────────────
            if (newHovered >= 0) {
                // Any hovered item reaches here, separators and disabled ones included. Only an
                // item with a submenu keeps or opens a child.
                Item hov = lv.menu.items.get(newHovered);
                if (hov.hasSubMenu()) {
                    // The chain is rebuilt only when a different submenu is hovered. While the
                    // same opener stays hovered, the child keeps its position.
                    if (!hasChild || levels.get(li + 1).menu != hov.subMenu) {
                        trimLevels(li + 1);
                        lv.openedBy = newHovered;
                        int itemY = lv.y + PADDING_V + lv.menu.navOffset()
                                  + (newHovered - lv.menu.firstIndex()) * ITEM_HEIGHT;
                        // The child starts 2px inside the parent's right edge, at the top of the
                        // hovered row. openLevelAt may still move it.
                        Level child = openLevelAt(hov.subMenu, lv.x + lv.width - 2, itemY);
                        levels.add(child);
                    }
                } else {
                    // Обычный элемент — убираем все уровни ниже
                    if (levels.size() > li + 1) { trimLevels(li + 1); lv.openedBy = -1; }
                }
            } else {
                // cursorInChild уже проверен выше — здесь только закрываем если не уходим в дочернее
                if (levels.size() > li + 1) { trimLevels(li + 1); lv.openedBy = -1; }
            }

            // ── Рисуем уровень ────────────────────────────────────────────────
            renderLevel(g, font, lv);
        }

        // Saved only after all levels are processed, so next frame's triangle starts from this
        // frame's position.
        prevMouseX  = mx;
        prevMouseY  = my;
        hasPrevMouse = true;
    }

    /**
     * Треугольник-намерение: рёбра от (prevMouseX, prevMouseY) до двух углов ближайшей стороны дочернего уровня.
     * Если текущий курсор внутри такого треугольника — курсор намеревается уйти в дочернее
     * меню и оно не должно закрыться. Это решает «gap problem» между уровнями.
     */
    private boolean inSubMenuIntentTriangle(int mx, int my, Level parent, Level child) {
        // Ближайший край дочернего к родительскому
        int nearEdge = (child.x >= parent.x) ? child.x : child.x + child.width;
        // nearEdge is child.x for a child opened to the right, otherwise the child's right edge.
        int tx1 = nearEdge, ty1 = child.y;
        int tx2 = nearEdge, ty2 = child.y + child.height;
        return pointInTriangle(mx, my, prevMouseX, prevMouseY, tx1, ty1, tx2, ty2);
    }

    /**
     * Sign test: the point is inside when the three cross products do not mix signs. A zero
     * product, meaning a point on an edge, counts as inside.
     */
    private static boolean pointInTriangle(int px, int py,
            int ax, int ay, int bx, int by, int cx, int cy) {
        double d1 = cross(px, py, ax, ay, bx, by);
        double d2 = cross(px, py, bx, by, cx, cy);
        double d3 = cross(px, py, cx, cy, ax, ay);
        boolean hasNeg = (d1 < 0) || (d2 < 0) || (d3 < 0);
        boolean hasPos = (d1 > 0) || (d2 > 0) || (d3 > 0);
        return !(hasNeg && hasPos);
    }

    private static double cross(double px, double py, double ax, double ay, double bx, double by) {
        return (px - ax) * (by - ay) - (py - ay) * (bx - ax);
    }

    private void trimLevels(int keep) {
        while (levels.size() > keep)
            levels.remove(levels.size() - 1);
    }

    private Level openLevelAt(PopupMenu sub, int x, int y) {
        Minecraft mc = Minecraft.m_91087_();
        Font font = mc.f_91062_;
        int sw = mc.m_91268_().m_85445_(), sh = mc.m_91268_().m_85446_();
        int w = sub.measureWidth(font);
        // Paginating here also clamps the submenu's own page, which is kept between openings.
        sub.paginate(sh - 4);
        int h = sub.contentHeight();
        // A child that would pass the right screen edge is placed to the left of its parent, but
        // never left of x = 2.
        if (x + w > sw - 2) x = Math.max(2, levels.get(levels.size() - 1).x - w + 2);
        // Clamped vertically with the same 2px margin as open().
        y = Math.max(2, Math.min(y, sh - h - 2));
        return new Level(sub, x, y, w, h);
    }

    private void renderLevel(GuiGraphics g, Font font, Level lv) {
        // Тень под меню
        SDFRenderUtils.fill(g, lv.x - 1, lv.y - 1, lv.x + lv.width + 2, lv.y + lv.height + 2, 0x60000000);
        SDFRenderUtils.drawPanel(g, lv.x, lv.y, lv.width, lv.height, 6f,
            0xEE20202B, 0xEE15151D, 0xFF3F3F46, 0.45f);

        PopupMenu m = lv.menu;
        int navOff = m.navOffset();

        // ── Панель навигации (только если реальная пагинация) ────────────────
        if (navOff > 0) {
            int navY = lv.y + PADDING_V;
            // The bar is NAV_HEIGHT - PADDING_V = 12 tall, and the text below is centred in that
            // height.
            SDFRenderUtils.fill(g, lv.x + 2, navY, lv.x + lv.width - 2, navY + NAV_HEIGHT - PADDING_V, 0x33000000);

            String nav = (m.page + 1) + " / " + m.pageCount;
            boolean canL = m.page > 0;
            boolean canR = m.page < m.pageCount - 1;

            int navTxtY = navY + (NAV_HEIGHT - PADDING_V - font.f_92932_) / 2;
            g.m_280056_(font, canL ? "<" : " ", lv.x + PADDING_H,               navTxtY, canL ? 0xFF6C8BFF : 0xFF52525B, false);
            g.m_280137_(font, nav, lv.x + lv.width / 2, navTxtY, 0xFFA1A1AA);
            g.m_280056_(font, canR ? ">" : " ", lv.x + lv.width - PADDING_H - 4, navTxtY, canR ? 0xFF6C8BFF : 0xFF52525B, false);
        }

        // ── Строки пунктов ───────────────────────────────────────────────────
        int fi = m.firstIndex(), vc = m.visibleCount();
        for (int vi = 0; vi < vc; vi++) {
            int ii = fi + vi;
            Item  it = m.items.get(ii);
            int   iy = lv.y + PADDING_V + navOff + vi * ITEM_HEIGHT;

            if (it.isSeparator()) {
                int sy = iy + ITEM_HEIGHT / 2;
                SDFRenderUtils.fill(g, lv.x + PADDING_H + 4, sy, lv.x + lv.width - PADDING_H - 4, sy + 1, 0x2EFFFFFF);
                continue;
            }

            boolean hover = (lv.hovered == ii);

            if (hover) {
                SDFRenderUtils.fillRoundedGradient(g, lv.x + 3, iy + 1, lv.width - 6,
                    ITEM_HEIGHT - 2, 4f, 0x556C8BFF, 0x3D4F6EF7);
            }

            int txtColor = !it.enabled ? 0xFF52525B
                         : hover       ? 0xFFFFFFFF
                                       : 0xFFD4D4D8;

            int txtY = iy + (ITEM_HEIGHT - font.f_92932_) / 2;
            g.m_280056_(font, it.label, lv.x + PADDING_H, txtY, txtColor, false);

            if (it.hasSubMenu())
                g.m_280056_(font, "\u25b8", lv.x + lv.width - PADDING_H - 4, txtY,
                    hover ? 0xFF8FB0FF : 0xFFA1A1AA, false);
        }
    }

    // ── Обработка клика ──────────────────────────────────────────────────────

    /**
     * Возвращает true если клик был обработан этим меню.
     * Вызывать из mouseClicked() до остальной логики.
     */
    public boolean mouseClicked(double mx, double my, int button) {
        if (!open || levels.isEmpty()) return false;

        // Non-left buttons are always consumed while the menu is open. They close it only when
        // pressed outside every level.
        if (button != 0) {
            // ПКМ или центр — закрываем, если клик вне меню
            if (!insideAnyLevel(mx, my)) close();
            return true;
        }

        // Ищем уровень с которым пересечение (глубже — приоритетнее)
        for (int li = levels.size() - 1; li >= 0; li--) {
            Level lv = levels.get(li);
            if (!(mx < lv.x || mx > lv.x + lv.width || my < lv.y || my > lv.y + lv.height)){
                // Клик на навигационной панели?
                PopupMenu m = lv.menu;
                int navOff = m.navOffset();
                // Any left click on the nav bar is consumed, even one outside the arrows or on a
                // disabled arrow.
                if (navOff > 0 && my < lv.y + PADDING_V + NAV_HEIGHT) {
                    int navY  = lv.y + PADDING_V;
                    // The hit zones surround the arrows drawn at x + 8 and at the right edge minus
                    // 12, a little wider than the glyphs.
                    boolean L = mx >= lv.x + PADDING_H - 2             && mx <= lv.x + PADDING_H + 10;
                    boolean R = mx >= lv.x + lv.width - PADDING_H - 12 && mx <= lv.x + lv.width - PADDING_H + 2;
                    if (L && m.page > 0)
                        m.page--;
                    else if (R && m.page < m.pageCount - 1)
                        m.page++;
                    return true;
                }

                // Клик на пункт
                int clicked = -1;
                int fi = m.firstIndex(), vc = m.visibleCount();
                for (int vi = 0; vi < vc; vi++) {
                    int iy = lv.y + PADDING_V + navOff + vi * ITEM_HEIGHT;
                    // Row bounds are inclusive on both ends, so a pixel shared by two rows goes to
                    // the upper one.
                    if (my >= iy && my <= iy + ITEM_HEIGHT) {
                        clicked = fi + vi;
                        break;
                    }
                }
                // Clicks on the padding are consumed and leave the menu open.
                if (clicked < 0) return true;

                Item it = m.items.get(clicked);
                if (it.isSeparator() || !it.enabled) return true;

                if (it.hasSubMenu()) {
                    // Клик на элемент с подменю — не закрываем, hover уже откроет
                    return true;
                } else {
                    // The menu closes before the action runs. This lets the action reopen this
                    // menu or another without its new levels being cleared afterwards.
                    close();
                    if (it.action != null) it.action.run();
                    return true;
                }
            }
        }

        // Клик вне всех уровней — закрываем
        close();
        // A click outside every level closes the menu and is still consumed, so the widget
        // underneath does not get it.
        return true;
    }

    private boolean insideAnyLevel(double mx, double my) {
        for (Level lv : levels)
            if (mx >= lv.x && mx <= lv.x + lv.width && my >= lv.y && my <= lv.y + lv.height)
                return true;
        return false;
    }
}
