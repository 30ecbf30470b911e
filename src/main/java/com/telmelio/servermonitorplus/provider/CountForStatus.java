/*
 * Pairs a category name with a count, held either as an int or as a double, as one data point.
 * Each constructor sets only one of the two numbers and leaves the other at zero.
 */
package com.telmelio.servermonitorplus.provider;

import java.util.Objects;

public class CountForStatus {
    private String categoryName;
    private int value;
    private double doubleValue;
    public CountForStatus(String categoryName, int value) {
        this.categoryName = categoryName;
        this.value = value;
    }

    public CountForStatus(String categoryName, double doubleValue) {
        this.categoryName = categoryName;
        this.doubleValue = doubleValue;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public double getDoubleValue() {
        return doubleValue;
    }

    public void setDoubleValue(double doubleValue) {
        this.doubleValue = doubleValue;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CountForStatus that = (CountForStatus) o;
        // All three fields take part, so two objects with the same name, one from the int
        // constructor and one from the double constructor, are equal only if both numbers match.
        // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0.
        return value == that.value && Double.compare(that.doubleValue, doubleValue) == 0 && Objects.equals(categoryName, that.categoryName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(categoryName, value, doubleValue);
    }

    @Override
    public String toString() {
        return "CountForStatus{" +
                "categoryName='" + categoryName + '\'' +
                ", value=" + value +
                ", doubleValue=" + doubleValue +
                '}';
    }
}
