/*
 * Observable singleton that broadcasts index and state changes. Because hasChanged always returns
 * true, every setter notifies observers, and getInstance resets state to 0 and notifies on each
 * call.
 */
package app.info;

import java.util.Observable;

public class StatusNotifier extends Observable {
	public static int EVENT_INDEX = 1;
	/**
	 * Never assigned, so it is 0.
	 */
	public static int EVENT_STATE;
	
	private static final StatusNotifier instance = new StatusNotifier();
	public static StatusNotifier getInstance() {
		instance.setState(0);
		return instance;
	}
	
	private int state = 0;
	private int index = -1;
	public int getIndex() {
    	return index;
    }
	public int getState() {
    	return state;
    }
	
    private StatusNotifier() {
    }
    
    public void setIndex(int itemIndex) {
    	index = itemIndex;
    	notifyObservers(EVENT_INDEX);
    }
    
    public void setState(int moduleIndex) {
    	state = moduleIndex;
        notifyObservers(EVENT_STATE);
    }
    
    @Override
    public boolean hasChanged() {
    	return true;
    }
}
