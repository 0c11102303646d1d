/*
 * Arranges widgets inside a GUI tree by wrapping each one in a GUILayoutItem cell that carries
 * side-border flags, an expand bit, alignment bits and a border width. A layout keeps its items in
 * children list 0, and each item keeps its one widget in list 1. Any change sets shouldLayout
 * through scheduleDeepRelayout, which climbs alternating layouts and items; resize callbacks
 * registered on action codes 19, 20 and 52 also trigger it. layoutChildren then runs the
 * subclass's layoutYourself (uniform grid, flexible grid with growable tracks, or a single row or
 * column), which places the items and sets the layout's own size, and then resizeParentToFit
 * passes that size up to the parent. Each item's own layoutChildren offsets its widget by the
 * borders, and stretches it to the cell when the expand bit is set.
 */
package com.jalrorel.sdk.external.gui;

import com.jalrorel.sdk.gui.RenderContext;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Base for the three arrangements below. Subclasses supply layoutYourself, which must position
 * every item and set this layout's size, and getOptimalSize, which must report the preferred size
 * without changing anything.
 */
abstract class GUILayout extends GUIWidget {
   /**
    * Side flags combine bitwise; each side flag set on an item adds that item's border width once
    * to the matching dimension. For example, 256|512 with border 4 adds 8 to the width.
    */
   public static final int GUI_LAYOUT_BORDER_LEFT = 256;
   public static final int GUI_LAYOUT_BORDER_RIGHT = 512;
   public static final int GUI_LAYOUT_BORDER_TOP = 1024;
   public static final int GUI_LAYOUT_BORDER_BOTTOM = 2048;
   /**
    * Expand bit: GUILayoutItem.layoutChildren, getMinSize, getParentSize and resizeParentToFit
    * read it, and the item's widget is sized to the item's area minus borders.
    */
   public static final int GUI_LAYOUT_EXPAND = 4096;
   public static final int GUI_LAYOUT_SHAPED = 8192;
   /**
    * Values stored in parentFitType. resizeParentToFit switches on the whole value, while
    * GUIFlexGridLayout.getOptimalSize tests bits 1 and 2 separately.
    */
   public static final int GUI_LAYOUT_FIT_NONE = 0;
   public static final int GUI_LAYOUT_FIT_VERT = 1;
   public static final int GUI_LAYOUT_FIT_HORZ = 2;
   public static final int GUI_LAYOUT_FIT_BOTH = 3;
   /**
    * addItem copies this value into each new item, so changing it later does not affect items
    * already added.
    */
   protected int showBorder = 0;
   /**
    * Dirty flag: layoutChildren does nothing unless it is set, and it is cleared before the work
    * starts.
    */
   protected boolean shouldLayout = false;
   protected int parentFitType = 0;
   /**
    * Kept in a field so the same callback instance is both registered on this layout and chained
    * onto the parent in setParent.
    */
   final GUIAction.GUIActionCallback callback_onResizeStub = new GUIAction.GUIActionCallback() {
      @Override
      public boolean invoke(GUIAction action_data) {
         return GUILayout.this.onResizeStub(action_data);
      }
   };

   public GUILayout(int wdg_id) {
      super(wdg_id);
      // Clicks and drags pass through the layout to the widgets under it.
      this.setTransparentForClicks(true);
      this.setTransparentForDrag(true);
      this.showBorder = 0;
      // Fit type 3 keeps the layout's own computed size when resizeParentToFit runs.
      this.parentFitType = 3;
      this.shouldLayout = true;
      // Any event with action code 19 on this layout ends in onResizeStub, which marks the layout
      // for relayout.
      this.setAction(19, 0, 0, null, callback_onResizeStub);
   }

   /**
    * Does not store the parent; it only chains this layout's resize callback onto the parent's
    * action 19.
    */
   void setParent(final GUIWidget parent) {
      parent.chainAction(19, 0, 0, null, callback_onResizeStub);
   }

   void removeAllChildren(boolean do_deferred_delete) {
      Vector gov_children = getChildren(0);
      int num_children = gov_children.size();

      // Walks from the end, so removing an element never shifts an index the loop has yet to
      // visit.
      for (int i = num_children - 1; i >= 0; --i) {
         GUIWidget gw_child = (GUIWidget)gov_children.elementAt(i);
         removeChild(gw_child);

         // Each removal already scheduled a relayout; destruction is optional and runs after the
         // widget has been detached.
         if (do_deferred_delete) {
            gw_child.destroyWithChildren();
         }
      }

   }

   /**
    * Entries in list 0 are items, so this unwraps the item at the index. It throws a cast error if
    * the entry is not a GUILayoutItem.
    */
   GUIWidget getChildAt(int index) {
      GUILayoutItem gw_item = (GUILayoutItem)getChildren(0).elementAt(index);
      return gw_item.getChild();
   }

   public int getChildrenCount() {
      return getChildren(0).size();
   }

   /**
    * Unlike getChildAt, this removes the wrapping item itself.
    */
   void removeChildAt(int index) {
      GUIWidget gw_child = (GUIWidget)getChildren(0).elementAt(index);
      removeChild(gw_child);
   }

   /**
    * Accepts either an item or the widget it wraps. A plain widget is swapped for its wrapping
    * item so that the item leaves list 0; if no item wraps it, the widget is passed through
    * unchanged.
    */
   void removeChild(GUIWidget gw_child) {
      if (!(gw_child instanceof GUILayoutItem)) {
         int i = 0;

         // The count is read once and the loop has no break, so the last matching item wins.
         for (int ncc = getChildrenCount(); i < ncc; ++i) {
            if (gw_child == getChildAt(i)) {
               gw_child = (GUIWidget)getChildren(0).elementAt(i);
            }
         }
      }

      super.removeChild(gw_child);
      // Removal changes cell counts, so this layout and every enclosing layout are marked dirty.
      scheduleDeepRelayout();
   }

   /**
    * Action callback. When this layout is live, it resolves which layout the event concerns and
    * marks that layout for relayout. It returns true on every path.
    */
   boolean onResizeStub(GUIAction action_data) {
      GUILayout gw_layout = null;
      // A layout that is not live ignores resize events.
      if (!super.live) {
         return true;
      } else {
         if (action_data.getActivatedWidget() instanceof GUILayout) {
            gw_layout = (GUILayout)action_data.getActivatedWidget();
         } else {
            // The activated widget is not itself a layout, so its first child (across lists 0, 1
            // and 2) is taken as the layout. getChild throws if that widget has no children.
            gw_layout = (GUILayout)getChild(action_data.getActivatedWidget(), 0);
         }

         if (gw_layout == null) {
            return true;
         } else {
            gw_layout.scheduleDeepRelayout();
            return true;
         }
      }
   }

   /**
    * Exact string match; the nested subclasses do not override it, so they also answer true for
    * "GUILayout".
    */
   boolean isClassNameW(final String classNameW) {
      return "GUILayout".equals(classNameW);
   }

   /**
    * Only affects items added after this call, since addItem is the only place the value is
    * copied.
    */
   void setShowBorder(boolean bShow) {
      this.showBorder = bShow ? 1 : 0;
   }

   /**
    * Same as addChild except the new item is moved to index 0, so it is laid out first.
    */
   void addChildToFront(GUIWidget widget, int flags, int border) {
      addChild(widget, flags, border, false);
   }

   public void addChild(GUIWidget widget, int flags, int border) {
      addChild(widget, flags, border, true);
   }

   /**
    * Wraps the widget in a new item with the given flags and border, then appends it, or prepends
    * it when toBack is false. The borrowed pool size is returned at the end.
    */
   public void addChild(GUIWidget widget, int flags, int border, boolean toBack) {
      GUISize pref_sz = GUISize.getPool().lock();
      // A widget with no usable minimum in either dimension gets its current size as its minimum,
      // so the item's recalcMinSize has a nonzero base. For example, a 40x0 minimum with a 40x16
      // size becomes a 40x16 minimum.
      if (widget.getMinSize().width == 0 || widget.getMinSize().height == 0) {
         // Animations are updated first for fit-background widgets, presumably so getSize reflects
         // the background's extent before it is captured.
         if (widget.getFitBackground()) {
            widget.updateAnimations();
         }

         widget.getSize(pref_sz);
         widget.setMinSize(pref_sz);
      }

      // setFlags and setBorder each recompute the item's minimum size, so by the time the item is
      // added its minimum already includes the borders.
      GUILayoutItem gw_item = new GUILayoutItem();
      gw_item.addChild(widget);
      gw_item.setFlags(flags);
      gw_item.setBorder(border);
      this.addItem(gw_item, toBack);
      GUISize.getPool().free(pref_sz);
   }

   /**
    * Adds an empty cell. A nonzero size gets a plain widget of that size inside the item; a 0x0
    * size leaves the item empty, so its minimum is only its flagged borders and its optimal size
    * is 0x0.
    */
   public void addSpacer(GUISize empty_size, int flags, int border) {
      GUILayoutItem gw_item = new GUILayoutItem();
      if (empty_size.width != 0 || empty_size.height != 0) {
         GUIWidget gw_spacer = new GUIWidget();
         gw_spacer.setSize(empty_size);
         gw_item.addChild(gw_spacer);
      }

      gw_item.setFlags(flags);
      gw_item.setBorder(border);
      this.addItem(gw_item);
   }

   void addItem(GUILayoutItem gw_item) {
      addItem(gw_item, true);
   }

   /**
    * Every item gets this layout's showBorder before insertion; for front insertion, the item is
    * moved from its appended slot to index 0 of the list-0 vector.
    */
   void addItem(GUILayoutItem gw_item, boolean toBack) {
      gw_item.setShowBorder(showBorder);
      addChild(gw_item);
      if (!toBack) {
         Vector v = getChildren(0);
         v.removeElement(gw_item);
         v.insertElementAt(gw_item, 0);
      }

      // Adding marks this layout and its ancestors dirty; nothing is placed until layoutChildren
      // runs.
      scheduleDeepRelayout();
   }

   /**
    * Minimum size of a layout comes from its surroundings, not its items. With no parent it is
    * 0x0. If the parent, or failing that the grandparent, is an expanding item, it is that item's
    * size minus borders; otherwise it is the parent's minimum size.
    */
   public GUISize getMinSize() {
      GUISize ret = new GUISize();
      if (m_parent == null) {
         return ret;
      } else {
         GUISize par_size = m_parent.getMinSize();
         if (m_parent instanceof GUILayoutItem) {
            GUILayoutItem gw_item = (GUILayoutItem)m_parent;
            // An expanding cell forces the layout to at least fill the cell's inner area.
            if ((gw_item.getFlags() & 4096) != 0) {
               return gw_item.getSizeWOBorder();
            }

            ret = par_size;
         } else {
            // Handles a layout wrapped in an intermediate widget that sits inside an item: the
            // grandparent item decides.
            GUIWidget gw_top = m_parent.m_parent;
            if (gw_top != null && gw_top instanceof GUILayoutItem) {
               GUILayoutItem gw_item = (GUILayoutItem)gw_top;
               if ((gw_item.getFlags() & 4096) != 0) {
                  return gw_item.getSizeWOBorder();
               }

               ret = par_size;
            } else {
               ret = par_size;
            }
         }

         return ret;
      }
   }

   /**
    * Pushes this layout's size to its parent after layoutYourself. The parentFitType chooses which
    * dimensions come from the parent instead, the result is raised to the minimum, and then the
    * size is applied.
    */
   private void resizeParentToFit() {
      if (m_parent == null) {
         return;
      } else {
         GUISize sz = GUISize.getPool().lock();
         getSize(sz);
         GUISize msz = getMinSize();
         GUISize parentSize = getParentSize();
         // Example: fit type 1, own size 100x40, parent 200x300, minimum 0x50. The width becomes
         // 200, the height stays 40, and the clamp below raises it to 50, giving 200x50.
         switch(parentFitType) {
         case 0:
            sz.set(parentSize);
            break;
         case 1:
            sz.width = parentSize.width;
            break;
         case 2:
            sz.height = parentSize.height;
            break;
         case 3:
            break;
         }

         // Neither dimension may end below getMinSize, whatever the fit type chose.
         if (sz.width < msz.width) {
            sz.width = msz.width;
         }

         if (sz.height < msz.height) {
            sz.height = msz.height;
         }

         // An item parent is resized only when it expands, and then through setSizeWOBorder, which
         // adds the flagged borders back to sz.
         if (m_parent instanceof GUILayoutItem) {
            GUILayoutItem gw_item = (GUILayoutItem)m_parent;
            if ((gw_item.getFlags() & 4096) != 0) {
               gw_item.setSizeWOBorder(sz);
            }
         } else {
            // Fit background is switched off on the parent before it is given an explicit size,
            // mirroring GUILayoutItem.layoutChildren.
            if (m_parent.getFitBackground()) {
               m_parent.setFitBackground(false);
            }

            m_parent.setSize(sz);
         }

         GUISize.getPool().free(sz);
      }
   }

   /**
    * Largest optimal width and largest optimal height over all items, taken independently. For
    * example, items of 30x10 and 20x25 give 30x25, and no items give 0x0.
    */
   GUISize getMinCellSize() {
      Vector ar_items = getChildren(0);
      int items_count = ar_items.size();
      GUISize cz = new GUISize(0, 0);

      for (int i = 0; i < items_count; ++i) {
         GUILayoutItem item = (GUILayoutItem)ar_items.elementAt(i);
         GUISize sz = item.getOptimalSize();
         if (sz.width > cz.width) {
            cz.width = sz.width;
         }

         if (sz.height > cz.height) {
            cz.height = sz.height;
         }
      }

      return cz;
   }

   /**
    * Runs only when dirty. The flag is cleared first, so an empty layout stays clean, and the
    * early return skips layoutYourself and so never reaches a box layout's division by the item
    * count.
    */
   public void layoutChildren() {
      if (!this.shouldLayout) {
         return;
      }

      this.shouldLayout = false;
      if (this.getChildrenCount() == 0) {
         return;
      }

      // Order matters: layoutYourself sets this layout's size, and resizeParentToFit then reads
      // that size.
      this.layoutYourself();
      this.resizeParentToFit();
   }

   /**
    * Space available to this layout. It is 0x0 without a parent. An expanding item parent gives
    * its inner area, a non-expanding item parent gives this layout's own current size, and any
    * other parent gives its size, unless the grandparent is an expanding item, whose inner area is
    * used instead.
    */
   GUISize getParentSize() {
      GUISize par_size = new GUISize();
      if (m_parent == null) {
         return par_size;
      } else {
         m_parent.getSize(par_size);
         if (m_parent instanceof GUILayoutItem) {
            GUILayoutItem gw_item = (GUILayoutItem)m_parent;
            if ((gw_item.getFlags() & 4096) != 0) {
               par_size = gw_item.getSizeWOBorder();
            } else {
               // A fixed-size cell offers no extra room, so a flex grid's growable tracks get
               // nothing beyond their current total.
               this.getSize(par_size);
            }
         } else {
            GUIWidget gw_top = m_parent.m_parent;
            if (gw_top != null && gw_top instanceof GUILayoutItem) {
               GUILayoutItem gw_item = (GUILayoutItem)gw_top;
               if ((gw_item.getFlags() & 4096) != 0) {
                  par_size = gw_item.getSizeWOBorder();
               }
            }
         }

         return par_size;
      }
   }

   /**
    * Marks this layout dirty and forwards to the nearest wrapping item (parent, or grandparent
    * through one plain widget). That item marks itself and calls its own parent layout, so the
    * flag climbs the whole chain of nested layouts.
    */
   void scheduleDeepRelayout() {
      this.shouldLayout = true;
      if (m_parent != null && m_parent instanceof GUILayoutItem) {
         ((GUILayoutItem)m_parent).scheduleDeepRelayout();
      } else if (m_parent != null && m_parent.m_parent != null && m_parent.m_parent instanceof GUILayoutItem) {
         ((GUILayoutItem)m_parent.m_parent).scheduleDeepRelayout();
      }

   }

   /**
    * Stored as given; see resizeParentToFit and GUIFlexGridLayout.getOptimalSize for how 0 to 3
    * are read.
    */
   void setParentFitType(int type) {
      this.parentFitType = type;
   }

   public abstract void layoutYourself();

   public abstract GUISize getOptimalSize();

   /**
    * A forced relayout sets the dirty flag first, otherwise layoutChildren would return without
    * doing anything.
    */
   public void relayoutChildren(boolean force, boolean deep) {
      if (force) {
         this.shouldLayout = true;
      }

      super.relayoutChildren(force, deep);
   }

   /**
    * Counts all three child lists of any widget, not only list 0 as the instance getChildrenCount
    * does.
    */
   private static int getChildrenCount(GUIWidget gw) {
      return gw.getChildren(0).size() + gw.getChildren(1).size() + gw.getChildren(2).size();
   }

   /**
    * Treats lists 0, 1 and 2 as one sequence in that order. For example, with sizes 2, 1 and 3,
    * index 4 skips 2 and then 1, landing at element 1 of list 2.
    */
   private static GUIWidget getChild(GUIWidget gw, int i) {
      GUIWidget gw_ret = null;
      // An index outside the combined count throws IllegalArgumentException instead of returning
      // null.
      if (i >= 0 && i < getChildrenCount(gw)) {
         Vector gov_children = gw.getChildren(0);
         if (i < gov_children.size()) {
            gw_ret = (GUIWidget)gov_children.elementAt(i);
         } else {
            i -= gov_children.size();
            Vector modal_children = gw.getChildren(1);
            if (i < modal_children.size()) {
               gw_ret = (GUIWidget)modal_children.elementAt(i);
            } else {
               i -= modal_children.size();
               Vector modal_root_children = gw.getChildren(2);
               gw_ret = (GUIWidget)modal_root_children.elementAt(i);
            }
         }

         return gw_ret;
      } else {
         throw new IllegalArgumentException();
      }
   }

   /**
    * Places items in equal-sized cells. The cell size is the largest item's optimal size, widened
    * so the grid fills the layout's minimum size when that is larger.
    */
   static class GUIGridLayout extends GUILayout {
      protected int colsFixed = 0;
      protected int rowsFixed = 0;
      protected int hgap = 0;
      protected int vgap = 0;

      GUIGridLayout(int wdg_id) {
         super(wdg_id);
      }

      void setColumnsCount(int cols) {
         this.colsFixed = cols;
      }

      void setRowsCount(int rows) {
         this.rowsFixed = rows;
      }

      void setHGap(int gap) {
         this.hgap = gap;
      }

      void setVGap(int gap) {
         this.vgap = gap;
      }

      // Fills: [0] column count, [1] row count, [2] start index step per column, [3] index step per row.
      void getGridHints(int[] _params) {
         // Example with colsFixed 3 and 7 items: 3 columns, 7/3=2 rows rounded up to 3, steps 1
         // and 3, so the item at column c, row r is index c+3r (row-major). When colsFixed is 0,
         // rowsFixed must be positive whenever there are items, because the later branch divides
         // by it.
         int children_count = getChildren(0).size();
         if (this.colsFixed > 0) {
            if (children_count <= this.colsFixed) {
               _params[3] = _params[0] = children_count;
               _params[2] = _params[1] = 1;
            } else {
               _params[3] = _params[0] = this.colsFixed;
               _params[2] = 1;
               _params[1] = children_count / _params[0];
               if (_params[1] * _params[0] < children_count) {
                  ++_params[1];
               }
            }
         } else if (children_count <= this.rowsFixed) {
            // With colsFixed 0, items run down columns: index c*rows+r (column-major).
            _params[2] = _params[1] = children_count;
            _params[3] = _params[0] = 1;
         } else {
            // Example with rowsFixed 2 and 5 items: rows 2, columns 5/2=2 rounded up to 3, column
            // step 2 and row step 1.
            _params[2] = _params[1] = this.rowsFixed;
            _params[3] = _params[0] = 1;
            _params[0] = children_count / _params[1];
            if (_params[1] * _params[0] < children_count) {
               ++_params[0];
            }
         }

      }

      /**
       * Cell size for layoutYourself. It starts from getMinCellSize, and each dimension is widened
       * when all cells plus gaps fall short of the minimum size, so the cells share that minimum
       * evenly.
       */
      GUISize getCellSize() {
         GUISize cz = this.getMinCellSize();
         GUISize pz = this.getMinSize();
         int[] _params = new int[]{0, 0, 0, 0};
         this.getGridHints(_params);
         if (_params[0] > 0 && _params[1] > 0) {
            // Example: cell width 30, 3 columns, hgap 5, minimum width 150. 30*3+2*5=100<150, so
            // the width becomes (150-10)/3=46.
            if (cz.width * _params[0] + (_params[0] - 1) * this.hgap < pz.width) {
               cz.width = (pz.width - (_params[0] - 1) * this.hgap) / _params[0];
            }

            if (cz.height * _params[1] + (_params[1] - 1) * this.vgap < pz.height) {
               cz.height = (pz.height - (_params[1] - 1) * this.vgap) / _params[1];
            }
         }

         // Kept non-negative in both dimensions.
         if (cz.width < 0) {
            cz.width = 0;
         }

         if (cz.height < 0) {
            cz.height = 0;
         }

         return cz;
      }

      /**
       * Places each item at its column and row with the common cell size, then sizes the layout to
       * the grid's extent or its minimum, whichever is larger.
       */
      public void layoutYourself() {
         GUISize cz = this.getCellSize();
         int[] _params = new int[]{0, 0, 0, 0};
         this.getGridHints(_params);
         int children_count = getChildren(0).size();
         int[] idxs = new int[]{0, 0};
         int x = 0;

         for (int col = 0; col < _params[0]; ++col) {
            // The column's first item is at index column*step; each row then advances by the row
            // step, stopping at the item count so a short last column or row is simply left
            // unfilled.
            idxs[0] = _params[2] * col;
            int y = 0;

            for (int row = 0; row < _params[1] && idxs[0] < children_count; ++row) {
               GUILayoutItem gw_item = (GUILayoutItem)getChildren(0).elementAt(idxs[0]);
               gw_item.setPosition(new GUIPoint(x, y));
               gw_item.setSize(cz);
               idxs[0] += _params[3];
               y += cz.height + this.vgap;
            }

            x += cz.width + this.hgap;
         }

         // Grid extent is cells plus the gaps between them, for example 3 cells of 46 with hgap 5
         // give 148, and it is raised to getMinSize per dimension.
         GUISize msz = this.getMinSize();
         int cols_min_width = _params[0] * cz.width + (_params[0] - 1) * this.hgap;
         int rows_min_height = _params[1] * cz.height + (_params[1] - 1) * this.vgap;
         int preferable_w = cols_min_width < msz.width ? msz.width : cols_min_width;
         int preferable_h = rows_min_height < msz.height ? msz.height : rows_min_height;
         this.setSize(new GUISize(preferable_w, preferable_h));
      }

      /**
       * Preferred size from the unwidened cell size times the track counts plus gaps, lifted to
       * the parent's minimum. It needs a parent, since m_parent is dereferenced.
       */
      public GUISize getOptimalSize() {
         int[] _params = new int[]{0, 0, 0, 0};
         this.getGridHints(_params);
         int children_count = getChildren(0).size();
         GUISize cz = this.getMinCellSize();
         cz.width = cz.width * _params[0] + this.hgap * (_params[0] - 1);
         cz.height = cz.height * _params[1] + this.vgap * (_params[1] - 1);
         GUISize pz = this.m_parent.getMinSize();
         if (cz.width < pz.width) {
            cz.width = pz.width;
         }

         if (cz.height < pz.height) {
            cz.height = pz.height;
         }

         return cz;
      }
   }

   /**
    * Grid whose columns and rows each take the width or height of their largest item. Leftover
    * space from getParentSize is shared among the columns and rows listed as growable.
    */
   static class GUIFlexGridLayout extends GUILayout {
      protected int colsFixed = 0;
      protected int rowsFixed = 0;
      protected int[] colsGrowable;
      protected int[] rowsGrowable;
      protected int hgap = 0;
      protected int vgap = 0;
      /**
       * Cached track arrays reused between calls. getMinColumns and getMinRows return these same
       * arrays, and getColumns and getRows add growth into them in place.
       */
      protected int[] cols;
      protected int[] rows;

      GUIFlexGridLayout(int wdg_id) {
         super(wdg_id);
      }

      void setColumnsCount(int cols) {
         this.colsFixed = cols;
      }

      void setRowsCount(int rows) {
         this.rowsFixed = rows;
      }

      void setGrowableColumns(int[] growables) {
         this.colsGrowable = growables;
      }

      public void setGrowableRows(int[] growables) {
         this.rowsGrowable = growables;
      }

      void setHGap(int gap) {
         this.hgap = gap;
      }

      void setVGap(int gap) {
         this.vgap = gap;
      }

      // Fills: [0] column count, [1] row count, [2] start index step per column, [3] index step per row.
      void getGridHints(int[] _params) {
         // Same index scheme as GUIGridLayout.getGridHints: the item at column c, row r is
         // c*[2]+r*[3].
         int children_count = getChildren(0).size();
         if (this.colsFixed > 0) {
            if (children_count <= this.colsFixed) {
               _params[3] = _params[0] = children_count;
               _params[2] = _params[1] = 1;
            } else {
               _params[3] = _params[0] = this.colsFixed;
               _params[2] = 1;
               _params[1] = children_count / _params[0];
               if (_params[1] * _params[0] < children_count) {
                  ++_params[1];
               }
            }
         } else if (children_count <= this.rowsFixed) {
            _params[2] = _params[1] = children_count;
            _params[3] = _params[0] = 1;
         } else {
            _params[2] = _params[1] = this.rowsFixed;
            _params[3] = _params[0] = 1;
            _params[0] = children_count / _params[1];
            if (_params[1] * _params[0] < children_count) {
               ++_params[0];
            }
         }

      }

      /**
       * Fills and returns the cached cols array with each column's widest item. Every entry is
       * rewritten on each call, so growth added by an earlier getColumns does not accumulate.
       */
      int[] getMinColumns() {
         int[] _params = new int[]{0, 0, 0, 0};
         this.getGridHints(_params);
         int children_count = getChildren(0).size();
         // The cache is reallocated only when the column count changes.
         if (this.cols == null || this.cols.length != _params[0]) {
            this.cols = new int[_params[0]];
         }

         for(int col = 0; col < _params[0]; ++col) {
            int idx = _params[2] * col;
            int col_width = 0;

            // Walks one column: start at column*[2], step by [3] per row, and stop at the item
            // count.
            for(int row = 0; row < _params[1] && idx < children_count; ++row) {
               GUISize sz = ((GUILayoutItem)getChildren(0).elementAt(idx)).getOptimalSize();
               if (col_width < sz.width) {
                  col_width = sz.width;
               }

               idx += _params[3];
            }

            this.cols[col] = col_width;
         }

         return this.cols;
      }

      /**
       * Minimum column widths plus an equal share of any free parent width, added to each growable
       * column.
       */
      int[] getColumns() {
         int[] minimalColumns = getMinColumns();
         int width = 0;

         int i;
         for(i = 0; i < minimalColumns.length; ++i) {
            width += minimalColumns[i] + this.hgap;
         }

         // n columns have n-1 gaps, so the one extra gap added by the loop is removed.
         if (minimalColumns.length > 0) {
            width -= this.hgap;
         }

         GUISize pz = getParentSize();
         // Growth happens only when the columns plus gaps are narrower than getParentSize and
         // growable columns are set.
         if (width < pz.width && this.colsGrowable != null) {
            int diff = pz.width - width;
            int gc_len = this.colsGrowable.length;
            int gc_count = 0;

            // Only indices below the column count are counted and grown; indices must not be
            // negative, or the comparison lets them through to the array access.
            for(i = 0; i < gc_len; ++i) {
               if (minimalColumns.length > this.colsGrowable[i]) {
                  ++gc_count;
               }
            }

            // Example: minimum widths 40 and 60, hgap 10, parent width 200, growable {1}. The
            // total is 110, so 90 goes to column 1, giving 40 and 150. With two growable columns
            // and a free width of 91, each gets 45 and the remainder is dropped; a duplicated
            // index is grown twice.
            for(i = 0; i < gc_len && gc_count > 0; ++i) {
               if (minimalColumns.length > this.colsGrowable[i]) {
                  minimalColumns[this.colsGrowable[i]] += diff / gc_count;
               }
            }
         }

         return minimalColumns;
      }

      /**
       * Counterpart of getMinColumns for heights: fills and returns the cached rows array.
       */
      int[] getMinRows() {
         int[] _params = new int[]{0, 0, 0, 0};
         this.getGridHints(_params);
         int children_count = getChildren(0).size();
         if (this.rows == null || this.rows.length != _params[1]) {
            this.rows = new int[_params[1]];
         }

         for(int row = 0; row < _params[1]; ++row) {
            // A row starts at row*[3] and advances by [2] per column, matching the column walk in
            // getMinColumns.
            int idx = _params[3] * row;
            int row_height = 0;

            for(int col = 0; col < _params[0] && idx < children_count; ++col) {
               GUISize sz = ((GUILayoutItem)getChildren(0).elementAt(idx)).getOptimalSize();
               if (row_height < sz.height) {
                  row_height = sz.height;
               }

               idx += _params[2];
            }

            this.rows[row] = row_height;
         }

         return this.rows;
      }

      /**
       * Same growth rule as getColumns, applied to heights with vgap and the parent height.
       */
      int[] getRows() {
         int[] minimalRows = getMinRows();
         int height = 0;

         int i;
         for(i = 0; i < minimalRows.length; ++i) {
            height += minimalRows[i] + this.vgap;
         }

         if (minimalRows.length > 0) {
            height -= this.vgap;
         }

         GUISize pz = getParentSize();
         // An example mirrors getColumns: heights 20 and 20, vgap 0, parent height 100, growable
         // {0, 1} gives 50 and 50.
         if (height < pz.height && this.rowsGrowable != null) {
            int diff = pz.height - height;
            int gr_len = this.rowsGrowable.length;
            int gr_count = 0;

            for(i = 0; i < gr_len; ++i) {
               if (minimalRows.length > this.rowsGrowable[i]) {
                  ++gr_count;
               }
            }

            for(i = 0; i < gr_len && gr_count > 0; ++i) {
               if (minimalRows.length > this.rowsGrowable[i]) {
                  minimalRows[this.rowsGrowable[i]] += diff / gr_count;
               }
            }
         }

         return minimalRows;
      }

      /**
       * Computes the grown column widths and row heights, places each item in its own cell, and
       * then sizes the layout to the sum of the tracks plus gaps, or its minimum if larger.
       */
      public void layoutYourself() {
         int[] cols = this.getColumns();
         int[] rows = this.getRows();
         int[] _params = new int[]{0, 0, 0, 0};
         this.getGridHints(_params);
         int children_count = getChildren(0).size();
         int[] idxs = new int[]{0, 0};
         int x = 0;

         int col;
         for(col = 0; col < _params[0]; ++col) {
            idxs[0] = _params[2] * col;
            int y = 0;

            for(int row = 0; row < _params[1] && idxs[0] < children_count; ++row) {
               GUILayoutItem gw_item = (GUILayoutItem)getChildren(0).elementAt(idxs[0]);
               // Each item gets its column's width and its row's height, so items in one row share
               // a height even when their own optimal heights differ.
               gw_item.setBounds(new GUIRect(x, y, cols[col], rows[row]));
               idxs[0] += _params[3];
               y += rows[row] + this.vgap;
            }

            x += cols[col] + this.hgap;
         }

         // Sums the tracks after growth, so a layout whose columns grew reports the grown width,
         // not the minimum width.
         int cols_min_width = 0;

         for(col = 0; col < cols.length; ++col) {
            cols_min_width += cols[col] + this.hgap;
         }

         if (cols.length > 0) {
            cols_min_width -= this.hgap;
         }

         int rows_min_height = 0;

         for(col = 0; col < rows.length; ++col) {
            rows_min_height += rows[col] + this.vgap;
         }

         if (rows.length > 0) {
            rows_min_height -= this.vgap;
         }

         GUISize msz = this.getMinSize();
         int preferable_w = cols_min_width < msz.width ? msz.width : cols_min_width;
         int preferable_h = rows_min_height < msz.height ? msz.height : rows_min_height;
         this.setSize(new GUISize(preferable_w, preferable_h));
      }

      /**
       * Preferred size from ungrown tracks. A dimension is summed only when the matching
       * parentFitType bit is set, and is otherwise left at 0 before being lifted to the parent's
       * minimum.
       */
      public GUISize getOptimalSize() {
         int[] cols = this.getMinColumns();
         int[] rows = this.getMinRows();
         GUISize cz = new GUISize();
         // Bit 2 enables the width sum. With the default fit type 3 both bits are set; with fit
         // type 1 the width stays 0 until the clamp below.
         if ((this.parentFitType & 2) != 0) {
            for(int col = 0; col < cols.length; ++col) {
               cz.width += cols[col] + this.hgap;
            }

            if (cols.length != 0) {
               cz.width -= this.hgap;
            }
         }

         // Bit 1 enables the height sum.
         if ((this.parentFitType & 1) != 0) {
            for(int row = 0; row < rows.length; ++row) {
               cz.height += rows[row] + this.vgap;
            }

            if (rows.length != 0) {
               cz.height -= this.vgap;
            }
         }

         // It needs a parent, because m_parent is dereferenced here.
         GUISize pz = this.m_parent.getMinSize();
         if (cz.width < pz.width) {
            cz.width = pz.width;
         }

         if (cz.height < pz.height) {
            cz.height = pz.height;
         }

         return cz;
      }

      /**
       * Returns the array given to setGrowableColumns itself, not a copy, so changes made through
       * it affect later layouts.
       */
      int[] getGrowableColumns() {
         return this.colsGrowable;
      }

      int[] getGrowableRows() {
         return this.rowsGrowable;
      }
   }

   /**
    * Places items in one row (orientation 0) or one column (any other value), all in cells of the
    * same size.
    */
   static class GUIBoxLayout extends GUILayout {
      /**
       * Zero selects the horizontal pass; every other value selects the vertical pass.
       */
      protected int orientation = 0;

      public GUIBoxLayout(int wdg_id) {
         super(wdg_id);
      }

      void setOrientation(int o) {
         this.orientation = o;
      }

      public void layoutYourself() {
         if (this.orientation == 0) {
            this.layoutHorizontally();
         } else {
            this.layoutVertically();
         }

      }

      /**
       * Cell size from the largest item, stretched along the main axis to share the minimum size
       * evenly and raised across it to the full minimum. It divides by the item count, so it must
       * not run with zero items.
       */
      GUISize getCellSize() {
         GUISize cz = this.getMinCellSize();
         GUISize pz = this.getMinSize();
         int children_count = getChildren(0).size();
         if (this.orientation == 0) {
            // Example: 3 items, minimum cell 40x20, layout minimum 300x30. 3*40=120<300, so the
            // width becomes 100 and the height rises to 30.
            if (cz.width * children_count < pz.width) {
               cz.width = pz.width / children_count;
            }

            if (cz.height < pz.height) {
               cz.height = pz.height;
            }
         } else {
            if (cz.width < pz.width) {
               cz.width = pz.width;
            }

            if (cz.height * children_count < pz.height) {
               cz.height = pz.height / children_count;
            }
         }

         return cz;
      }

      /**
       * Lays visible items left to right at y 0, each in the common cell, and then sizes the
       * layout to the used width and the cell height, each raised to the minimum.
       */
      void layoutHorizontally() {
         Vector ar_items = getChildren(0);
         int items_count = ar_items.size();
         GUISize cz = this.getCellSize();
         int x = 0;

         for(int i = 0; i < items_count; ++i) {
            GUILayoutItem item = (GUILayoutItem)ar_items.elementAt(i);
            // Items whose widget is hidden take no space and keep their old bounds, but they are
            // still counted when getCellSize divides the minimum width; empty spacer items are
            // placed.
            if (item.getChild() == null || item.getChild().getVisible()) {
               item.setPosition(new GUIPoint(x, 0));
               item.setSize(cz);
               x += cz.width;
            }
         }

         // Example: 3 visible cells of 100 give x=300; with minimum 300x30 the layout becomes
         // 300x30.
         GUISize pz = this.getMinSize();
         int real_w = x;
         int real_h = cz.height;
         if (x < pz.width) {
            real_w = pz.width;
         }

         if (cz.height < pz.height) {
            real_h = pz.height;
         }

         this.setSize(new GUISize(real_w, real_h));
      }

      /**
       * Vertical counterpart of layoutHorizontally: visible items go top to bottom at x 0, and
       * hidden ones take no space.
       */
      void layoutVertically() {
         Vector ar_items = getChildren(0);
         int items_count = ar_items.size();
         GUISize cz = this.getCellSize();
         int y = 0;

         for(int i = 0; i < items_count; ++i) {
            GUILayoutItem item = (GUILayoutItem)ar_items.elementAt(i);
            if (item.getChild() == null || item.getChild().getVisible()) {
               item.setPosition(new GUIPoint(0, y));
               item.setSize(cz);
               y += cz.height;
            }
         }

         GUISize pz = this.getMinSize();
         int real_w = cz.width;
         int real_h = y;
         if (cz.width < pz.width) {
            real_w = pz.width;
         }

         if (y < pz.height) {
            real_h = pz.height;
         }

         this.setSize(new GUISize(real_w, real_h));
      }

      /**
       * Largest cell multiplied by the item count along the main axis, hidden items included,
       * lifted to the parent's minimum. It needs a parent.
       */
      public GUISize getOptimalSize() {
         GUISize cz = this.getMinCellSize();
         int children_count = getChildren(0).size();
         if (this.orientation == 0) {
            cz.width *= children_count;
         } else {
            cz.height *= children_count;
         }

         GUISize pz = this.m_parent.getMinSize();
         if (cz.width < pz.width) {
            cz.width = pz.width;
         }

         if (cz.height < pz.height) {
            cz.height = pz.height;
         }

         return cz;
      }
   }

   /**
    * Cell holding at most one widget in children list 1. The cell adds flagged border space around
    * the widget, decides its alignment from the low flag bits, and passes resize events up as
    * relayout requests.
    */
   static class GUILayoutItem extends GUIWidget {
      protected int border = 0;
      protected int flags = 0;
      protected int showBorder = 0;
      /**
       * Last minimum size read from the wrapped widget; layoutChildren refreshes it before using
       * it.
       */
      protected GUISize childMinSize = null;
      protected boolean shouldLayout = false;

      public GUILayoutItem(int wdg_id) {
         super(wdg_id);
         this.setTransparentForClicks(true);
         this.setTransparentForDrag(true);
         this.showBorder = 0;
         this.border = 0;
         this.flags = 0;
         this.shouldLayout = true;
         // Like a layout, an item marks itself dirty when action 19 reaches it; a new callback
         // object is created per item.
         this.setAction(19, 0, 0, null, new GUIAction.GUIActionCallback() {
            public boolean invoke(GUIAction action_data) {
               return GUILayoutItem.this.onResizeStub(action_data);
            }
         });
      }

      /**
       * Items created by the layout methods use id -1.
       */
      public GUILayoutItem() {
         this(-1);
      }

      /**
       * Resize callback for the item and for its widget. It resolves the owning item (the
       * activated widget itself, or its parent) and schedules a relayout that climbs to the top
       * layout. It returns true on every path.
       */
      public boolean onResizeStub(GUIAction action_data) {
         GUILayoutItem gw_item = null;
         if (action_data.getActivatedWidget() instanceof GUILayoutItem) {
            gw_item = (GUILayoutItem)action_data.getActivatedWidget();
         } else {
            // The activated widget is assumed to be the wrapped widget, so its parent is taken as
            // the item through a cast.
            gw_item = (GUILayoutItem)action_data.getActivatedWidget().m_parent;
         }

         if (gw_item == null) {
            return true;
         } else {
            gw_item.scheduleDeepRelayout();
            return true;
         }
      }

      public boolean isClassNameW(final String classNameW) {
         return "GUILayoutItem".equals(classNameW);
      }

      /**
       * Only the value 1 enables the outlines drawn in draw.
       */
      public void setShowBorder(int border) {
         this.showBorder = border;
      }

      public void setShowBorder(boolean bShow) {
         this.showBorder = bShow ? 1 : 0;
      }

      /**
       * Wraps one widget: it sets binding and alignment 10 and layer 1, records the widget's
       * minimum, adds it, and recomputes this item's minimum with borders.
       */
      public GUIWidget addChild(GUIWidget gw_child) {
         gw_child.setBindingAndAlignment(10);
         gw_child.setLayer(1);
         // Captured before super.addChild; recalcMinSize below reads the minimum again through
         // getChildMinSize.
         this.childMinSize = gw_child.getMinSize();
         super.addChild(gw_child);
         this.recalcMinSize();
         // Action 19 on the widget is chained, keeping any earlier handler, while actions 20 and
         // 52 are set; all three end in onResizeStub, so resizing the widget reflows its layouts.
         gw_child.chainAction(19, 0, 0, null, new GUIAction.GUIActionCallback() {
            @Override
            public boolean invoke(GUIAction action_data) {
               return onResizeStub(action_data);
            }
         });
         gw_child.setAction(20, 0, 0, null, new GUIAction.GUIActionCallback() {
            @Override
            public boolean invoke(GUIAction action_data) {
               return onResizeStub(action_data);
            }
         });
         gw_child.setAction(52, 0, 0, null, new GUIAction.GUIActionCallback() {
            @Override
            public boolean invoke(GUIAction action_data) {
               return onResizeStub(action_data);
            }
         });
         // Always returns null, not the added widget.
         return null;
      }

      /**
       * The wrapped widget's size plus each flagged border. A hidden widget gives 0x0, an empty
       * item gives 20x20, and more than one child in list 1 throws IllegalStateException.
       */
      public GUISize getChildSize() {
         GUISize sz = null;
         int cc = getChildren(1).size();
         if (cc > 1) {
            throw new IllegalStateException();
         } else {
            if (cc == 1) {
               GUIWidget gw = this.getChild();
               sz = new GUISize();
               if (gw.getVisible()) {
                  gw.getSize(sz);
                  // Example: a 50x10 widget with flags 256|512 and border 4 gives 58x10.
                  if ((this.flags & 256) != 0) {
                     sz.width += this.border;
                  }

                  if ((this.flags & 512) != 0) {
                     sz.width += this.border;
                  }

                  if ((this.flags & 1024) != 0) {
                     sz.height += this.border;
                  }

                  if ((this.flags & 2048) != 0) {
                     sz.height += this.border;
                  }
               }
            } else {
               sz = new GUISize(20, 20);
            }

            return sz;
         }
      }

      /**
       * Like getChildSize, but returns the widget's minimum size without borders; a hidden widget
       * gives 0x0 and an empty item gives 20x20.
       */
      public GUISize getChildMinSize() {
         GUISize sz = null;
         int cc = getChildren(1).size();
         if (cc > 1) {
            throw new IllegalStateException();
         } else {
            if (cc == 1) {
               sz = new GUISize();
               GUIWidget gw = this.getChild();
               if (gw.getVisible()) {
                  sz = gw.getMinSize();
               }
            } else {
               sz = new GUISize(20, 20);
            }

            return sz;
         }
      }

      /**
       * Minimum size with the flagged borders added. When the widget is hidden, sz stays null and
       * null is returned, so callers must handle that case.
       */
      public GUISize getChildMinSizeWBorders() {
         GUISize sz = null;
         int cc = getChildren(1).size();
         if (cc > 1) {
            throw new IllegalStateException();
         } else {
            if (cc == 1) {
               GUIWidget gw = this.getChild();
               if (gw.getVisible()) {
                  sz = gw.getMinSize();
                  if ((this.flags & 256) != 0) {
                     sz.width += this.border;
                  }

                  if ((this.flags & 512) != 0) {
                     sz.width += this.border;
                  }

                  if ((this.flags & 1024) != 0) {
                     sz.height += this.border;
                  }

                  if ((this.flags & 2048) != 0) {
                     sz.height += this.border;
                  }
               }
            } else {
               sz = new GUISize(20, 20);
            }

            return sz;
         }
      }

      /**
       * Item size minus each flagged border, clamped at zero. For example, 100x40 with border 6 on
       * all four sides gives 88x28, and a 10x10 item with border 8 on both sides gives 0x0.
       */
      public GUISize getSizeWOBorder() {
         GUISize sz = new GUISize();
         this.getSize(sz);
         if ((this.flags & 256) != 0) {
            sz.width -= this.border;
         }

         if ((this.flags & 512) != 0) {
            sz.width -= this.border;
         }

         if ((this.flags & 1024) != 0) {
            sz.height -= this.border;
         }

         if ((this.flags & 2048) != 0) {
            sz.height -= this.border;
         }

         if (sz.width < 0) {
            sz.width = 0;
         }

         if (sz.height < 0) {
            sz.height = 0;
         }

         return sz;
      }

      /**
       * Inverse of getSizeWOBorder: 88x28 with border 6 on all sides sets 100x40. The borders are
       * added into the argument itself, so the caller's object ends up holding the outer size.
       */
      public void setSizeWOBorder(GUISize sz) {
         if ((this.flags & 256) != 0) {
            sz.width += this.border;
         }

         if ((this.flags & 512) != 0) {
            sz.width += this.border;
         }

         if ((this.flags & 1024) != 0) {
            sz.height += this.border;
         }

         if ((this.flags & 2048) != 0) {
            sz.height += this.border;
         }

         this.setSize(sz);
      }

      /**
       * Minimum size is recomputed at once, so the owning layout sees the new border on its next
       * pass.
       */
      public void setBorder(int new_border) {
         this.border = new_border;
         this.recalcMinSize();
      }

      public int getBorder() {
         return this.border;
      }

      public void setFlags(int new_flags) {
         this.flags = new_flags;
         this.recalcMinSize();
      }

      public int getFlags() {
         return this.flags;
      }

      /**
       * The wrapped widget is the first entry of list 1; null means an empty spacer cell.
       */
      public GUIWidget getChild() {
         return this.getChildren(1).size() > 0 ? (GUIWidget)this.getChildren(1).elementAt(0) : null;
      }

      /**
       * Places the wrapped widget when the item is dirty. It computes a border offset from the
       * alignment bits, applies the alignment, and, for an expanding non-layout widget, stretches
       * it to the inner area.
       */
      public void layoutChildren() {
         if (!this.shouldLayout) {
            return;
         }

         this.shouldLayout = false;
         GUIWidget gw = this.getChild();
         if (gw == null) {
            return;
         }

         GUIPoint offset = GUIPoint.getPool().lock();
         // Equivalent to flags & 15: bits 0-1 are the horizontal alignment value and bits 2-3 the
         // vertical one, passed to the widget unchanged.
         int align = this.flags & 3 | this.flags & 12;
         // Horizontal offset: with alignment 0 the left border pushes the widget right by border,
         // with 1 the right border pulls it left, and with 2 each flagged side contributes half.
         // For example, border 10 on both sides with alignment 2 gives +5-5=0.
         if ((this.flags & 256) != 0) {
            if ((this.flags & 3) == 0) {
               offset.x += this.border;
            } else if ((this.flags & 3) == 2) {
               offset.x += this.border / 2;
            }
         }

         if ((this.flags & 512) != 0) {
            if ((this.flags & 3) == 1) {
               offset.x -= this.border;
            } else if ((this.flags & 3) == 2) {
               offset.x -= this.border / 2;
            }
         }

         // Vertical counterpart, using 0, 4 and 8 for the vertical alignment bits and the top and
         // bottom border flags.
         if ((this.flags & 1024) != 0) {
            if ((this.flags & 12) == 0) {
               offset.y += this.border;
            } else if ((this.flags & 12) == 8) {
               offset.y += this.border / 2;
            }
         }

         if ((this.flags & 2048) != 0) {
            if ((this.flags & 12) == 4) {
               offset.y -= this.border;
            } else if ((this.flags & 12) == 8) {
               offset.y -= this.border / 2;
            }
         }

         gw.setBindingAndAlignment(align);
         GUISize sz = new GUISize();
         gw.getSize(sz);
         // A nested GUILayout keeps the size its own layoutYourself set; only other widgets are
         // stretched to the inner area, never below their minimum.
         if (!(gw instanceof GUILayout) && (this.flags & 4096) != 0) {
            sz.set(this.getSizeWOBorder());
            this.childMinSize = this.getChildMinSize();
            if (sz.width < this.childMinSize.width) {
               sz.width = this.childMinSize.width;
            }

            if (sz.height < this.childMinSize.height) {
               sz.height = this.childMinSize.height;
            }

            // Fit background is cleared before the explicit bounds are applied, as
            // resizeParentToFit does.
            if (gw.getFitBackground()) {
               gw.setFitBackground(false);
            }
         }

         gw.setBounds(new GUIRect(offset, sz));
         GUIPoint.getPool().free(offset);
      }

      /**
       * Draws the item normally and then, when showBorder is 1, draws outlines as a visual aid
       * over the cell and its widget.
       */
      public void draw(RenderContext rc, GUIRect parent_redraw_rect) {
         Graphics gr = rc.graphics;
         super.draw(rc, parent_redraw_rect);
         if (this.showBorder == 1) {
            GUIPoint par_pt = GUIPoint.getPool().lock();
            GUIPoint pt = GUIPoint.getPool().lock();
            // The colour is 0x00FF00 RGB, used for the item's outline. The widget's outline uses
            // 0xFF0000 when the item expands and 0x0000FF otherwise.
            gr.setColor(65280);
            this.windowToScreen(pt, par_pt);
            GUISize sz = new GUISize();
            this.getSize(sz);
            // drawRect covers width+1 by height+1 pixels, so the -1 keeps each outline inside the
            // measured size.
            gr.drawRect(par_pt.x, par_pt.y, sz.width - 1, sz.height - 1);
            if (this.getChild() != null) {
               if ((this.flags & 4096) != 0) {
                  gr.setColor(16711680);
               } else {
                  gr.setColor(255);
               }

               this.getChild().windowToScreen(new GUIPoint(0, 0), par_pt);
               this.getChild().getSize(sz);
               gr.drawRect(par_pt.x, par_pt.y, sz.width - 1, sz.height - 1);
            }

            GUIPoint.getPool().free(pt);
            GUIPoint.getPool().free(par_pt);
         }

      }

      /**
       * Sets this item's minimum to the widget's minimum plus each flagged border. An empty item
       * gets only its borders, because the 20x20 default in getChildMinSize is not reached here.
       */
      public void recalcMinSize() {
         int cc = getChildren(1).size();
         GUISize sz = new GUISize();
         if (cc == 1) {
            sz = this.getChildMinSize();
         }

         if ((this.flags & 256) != 0) {
            sz.width += this.border;
         }

         if ((this.flags & 512) != 0) {
            sz.width += this.border;
         }

         if ((this.flags & 1024) != 0) {
            sz.height += this.border;
         }

         if ((this.flags & 2048) != 0) {
            sz.height += this.border;
         }

         this.setMinSize(sz);
      }

      /**
       * Preferred size for the cell. When the widget's state 1 is set, this is a layout's optimal
       * size (the widget itself, or its only child), or otherwise the widget's minimum, plus
       * flagged borders. Every other case gives 0x0.
       */
      public GUISize getOptimalSize() {
         int cc = getChildren(1).size();
         GUISize sz = new GUISize();
         if (cc == 1) {
            GUIWidget gw = this.getChild();
            if (gw.getState(1)) {
               if (gw instanceof GUILayout) {
                  sz = ((GUILayout)gw).getOptimalSize();
               } else if (GUILayout.getChildrenCount(gw) == 1) {
                  // A widget with exactly one child, counted over all three lists, passes through
                  // that child's optimal size when the child is a layout.
                  GUIWidget gwc = GUILayout.getChild(gw, 0);
                  if (gwc instanceof GUILayout) {
                     sz = ((GUILayout)gwc).getOptimalSize();
                  } else {
                     sz = gw.getMinSize();
                  }
               } else {
                  sz = gw.getMinSize();
               }

               if ((this.flags & 256) != 0) {
                  sz.width += this.border;
               }

               if ((this.flags & 512) != 0) {
                  sz.width += this.border;
               }

               if ((this.flags & 1024) != 0) {
                  sz.height += this.border;
               }

               if ((this.flags & 2048) != 0) {
                  sz.height += this.border;
               }
            }
         }

         return sz;
      }

      /**
       * Marks the item dirty and continues at the parent, which must be a GUILayout because of the
       * cast; that layout forwards again, so the request reaches the top of the nesting.
       */
      public void scheduleDeepRelayout() {
         this.shouldLayout = true;
         GUILayout m_parent = (GUILayout)this.m_parent;
         if (m_parent != null) {
            m_parent.scheduleDeepRelayout();
         }

      }

      /**
       * A forced relayout must set the flag, since layoutChildren returns early when it is clear.
       */
      public void relayoutChildren(boolean force, boolean deep) {
         if (force) {
            this.shouldLayout = true;
         }

         super.relayoutChildren(force, deep);
      }
   }
}
