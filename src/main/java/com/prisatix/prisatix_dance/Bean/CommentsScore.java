/*
 * Holds four score values for a comment (product, service, delivery and quality) as strings. They
 * are set together through the constructor and read or replaced one at a time through getters and
 * setters; toString lists all four in one bracketed line.
 */
package com.prisatix.prisatix_dance.Bean;

/*
 * @description 评分对应的bean类
 */

public class CommentsScore {
    /**
     * Scores are kept as raw strings with no number or range check, so any text, empty value or
     * null passed in is stored as given.
     */
    private String productscore;
    private String servicescore;
    private String deliverscore;
    private String qualityscore;


    /**
     * Argument order matches field order: product, service, delivery, quality. Swapping two
     * strings still compiles but mislabels the scores.
     */
    public CommentsScore(String productscore, String servicescore,
                         String deliverscore, String qualityscore) {
        this.productscore = productscore;
        this.servicescore = servicescore;
        this.deliverscore = deliverscore;
        this.qualityscore = qualityscore;
    }


    public String getProductscore() {
        return productscore;
    }


    public void setProductscore(String productscore) {
        this.productscore = productscore;
    }


    public String getServicescore() {
        return servicescore;
    }


    public void setServicescore(String servicescore) {
        this.servicescore = servicescore;
    }


    public String getDeliverscore() {
        return deliverscore;
    }


    public void setDeliverscore(String deliverscore) {
        this.deliverscore = deliverscore;
    }


    public String getQualityscore() {
        return qualityscore;
    }


    public void setQualityscore(String qualityscore) {
        this.qualityscore = qualityscore;
    }


    @Override
    public String toString() {
        return "CommentsScore [productscore=" + productscore
                + ", servicescore=" + servicescore + ", deliverscore="
                + deliverscore + ", qualityscore=" + qualityscore + "]";
    }


}
