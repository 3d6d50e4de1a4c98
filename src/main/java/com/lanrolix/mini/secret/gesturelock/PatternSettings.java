package com.lanrolix.mini.secret.gesturelock;

/**
 * The rules of a pattern: the grid's side in cells and how many cells a pattern may use.
 */
public class PatternSettings {
    private int gridSize;
    private int minCells;
    private int maxCells;

    public int getGridSize() {
        return gridSize;
    }

    public void setGridSize(int gridSize) {
        this.gridSize = gridSize;
    }

    public int getMinCells() {
        return minCells;
    }

    public void setMinCells(int minCells) {
        this.minCells = minCells;
    }

    public void setMaxCells(int maxCells) {
        this.maxCells = maxCells;
    }
}
