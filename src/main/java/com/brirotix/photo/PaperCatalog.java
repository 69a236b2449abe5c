package com.brirotix.photo;

import java.util.ArrayList;

/**
 * The common papers that photo sheets are printed on.
 */
public class PaperCatalog {

    /** A new list of all the papers, so callers may change it. */
    public static ArrayList<PaperFormat> getAll() {
        ArrayList<PaperFormat> papers = new ArrayList<>();
        papers.add(new PaperFormat("A3", "A3", 297, 420));
        papers.add(new PaperFormat("A4", "A4", 210, 297));
        papers.add(new PaperFormat("A5", "A5", 148, 210));
        papers.add(new PaperFormat("A6", "A6", 105, 148));
        papers.add(new PaperFormat("Letter", "Letter", 215.9f, 279.4f));
        papers.add(new PaperFormat("Legal", "Legal", 215.9f, 355.6f));
        papers.add(new PaperFormat("Photo 4 x 6 in", "4x6", 101.6f, 152.4f));
        papers.add(new PaperFormat("Photo 5 x 7 in", "5x7", 127, 177.8f));
        return papers;
    }

    /** The paper with that label, or null. */
    public static PaperFormat find(String label) {
        for (PaperFormat paper : getAll()) {
            if (paper.getLabel().equals(label)) {
                return paper;
            }
        }
        return null;
    }
}
