package com.talriro.minigolfcommon.game;

import java.util.Vector;

public class MenusGroup extends MenusComponent
{     
    public MenusGroup()
    {
        super();
    }
    
    /**
     * Setting the parent makes the child's coordinates relative to this group.
     */
    public void addComponent(MenusComponent comp)
    {
        mComponents.addElement(comp);
        comp.setParent(this);
    }
    
    public void draw(GraphicsGL g, boolean selected)
    {
    	boolean drawSelected;
    	
    	// Draw all the components that have not been manually set as the modal.
        for (int i = 0; i < mComponents.size(); i++)
        {
        	MenusComponent c = (MenusComponent)mComponents.elementAt(i);
        	
        	if(mModalItem != c)
        	{
        		// While a modal item is set, every other child draws unhighlighted.
        		drawSelected = selected && (mModalItem == null || mModalItem == c);
        		c.draw(g, drawSelected);
        	}
        }
        
        // Draw the component that has been manually set as modal.
        // This will draw that component last (and therefore oversee the others)
        // and will highlight it.
        if(mModalItem != null)
        {
	        // Second pass so the modal item is drawn last, on top of the rest.
	        for (int i = 0; i < mComponents.size(); i++)
	        {
	        	MenusComponent c = (MenusComponent)mComponents.elementAt(i);
	        	
	        	if(mModalItem == c)
	        	{
	        		drawSelected = selected && (mModalItem == null || mModalItem == c);
	        		c.draw(g, drawSelected);	
	        	}
	        }
        }
    }
    
    public void pointerEvent(int x, int y, int event)
    {
        for (int i = 0; i < mComponents.size(); i++)
        {
        	MenusComponent c = (MenusComponent)mComponents.elementAt(i);
        	
        	// If the modal item has been specified, we only forward the pointer events
        	// to that component.
        	if(mModalItem == null || mModalItem == c)
        	{
        		// Without a modal item, every child receives the event in insertion order.
        		c.pointerEvent(x, y, event);
        	}
        }
    }
    
    public void reset()
    {
        for (int i = 0; i < mComponents.size(); i++)
        {
            ((MenusComponent)mComponents.elementAt(i)).reset();
        }
    }

	/**
	 * Passing null clears the modal item.
	 */
	public void setModalItem( MenusComponent item )
	{
		mModalItem = item;
	}

	/**
	 * Every child is updated; if several report an event, the last one in order wins.
	 */
	public int update(int delta)
    {
        int event = MenusComponent.NO_EVENT;

        for (int i = 0; i < mComponents.size(); i++)
        {
        	int e = ((MenusComponent)mComponents.elementAt(i)).update(delta);
        	if(e != MenusComponent.NO_EVENT)
        	{
        		event = e;
        	}
        }
        
        return event;
    }
    
    /**
     * Insertion order is the draw, pointer and update order.
     */
    protected Vector mComponents = new Vector(5);
    protected MenusComponent mModalItem;
}
