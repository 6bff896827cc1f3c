/*
 * Shows text rows one page at a time inside a rectangle and turns pages on key codes. setBounds
 * must come before setItems, which derives row height, rows per page and page count from the
 * bounds. paint draws only the rows of the current page plus a page/total label.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Pager {
	private Frame[] items;   
    private int page;
    private int padding;
    private int perPage;
    private int pageCount;
    private int rowHeight;
    private int listWidth;   
    private int itemX, itemY;
    private int x, y, width, height;
    public byte align;
    private int state;
    

    public final void setItems(String[] itemTexts) {
    	padding = 5;
        rowHeight = DrawUtil.fontHeight + padding;
        itemX = x + 10;
        itemY = y + 10;
        listWidth = width - 20;
        // Rows per page come from the height left after 30 pixels of margin. With height 200 and
        // fontHeight 15, rowHeight is 20 and perPage is 170 / 20 = 8.
        perPage = (height - 30) / rowHeight;
        items = Frame.createItems(itemTexts, listWidth, DrawUtil.cjkCharWidth, 2, align);
        page = 0;
        pageCount = DrawUtil.pageCount(items.length, perPage);
    }

    public final void paint(final Graphics g) {
        switch (state) {
        case 0:
            // draw the items of the current page
            for (int i = 0; i < perPage && i + perPage * page < items.length; ++i) {
                items[i + perPage * page].draw(g, itemX, itemY + rowHeight * i);
            }
        	break;
        }
        g.setColor(0);
        g.drawString(""+(page+1)+"/"+ pageCount  ,x+width/2, y+height-25 , 0);
    }

    public final boolean isLastPage() {

        if (page >= pageCount - 1) {
        	return true;
        }        
        return false;
    }
    
    /**
     * Keys 13 and 14 wrap around, so going back from page 0 jumps to the last page. Paging keys
     * and unknown keys return -1, key 17 returns 0 and key 18 returns -2.
     */
    public final int handleKey(final int keyCode) {
    	switch (keyCode) {
        case 13: // previous page
            if (state == 0) {
                --page;
                if (page < 0) {
                    page = pageCount - 1;
                }
            }
        	break;
        case 14: // next page
            if (state == 0) {
                ++page;
                if (page > pageCount - 1) {
                    page = 0;
                }
            }
        	break;
        case 17:
            return 0;
        case 18:
            return -2;
        }
        return -1;
    }

    public final void setBounds(int x,int y,int width,int height){
    	this.x=x;
    	this.y=y;
    	this.width=width;
    	this.height=height;
    }
}
