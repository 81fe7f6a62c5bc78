package zaldavan.llock;

/**
 * Posted when the horizontal pager settles on a page: true when that page is the central one.
 */
public class PageChangedEvent {
    private final boolean hasVerticalNeighbors;

    public PageChangedEvent(boolean hasVerticalNeighbors) {
        this.hasVerticalNeighbors = hasVerticalNeighbors;
    }

    public boolean hasVerticalNeighbors() {
        return hasVerticalNeighbors;
    }
}
