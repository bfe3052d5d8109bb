/*
 * A sample class with three public int methods; divide throws its own ArithmeticException, with a
 * message, when the divisor is zero.
 */
package com.example;

public class Calculator {

    public int add(int a, int b) {
        return a + b;
    }

    public int divide(int dividend, int divisor) {
        if (divisor == 0) {
            throw new ArithmeticException("division by zero");
        }
        return dividend / divisor;
    }

    public boolean isPositive(int value) {
        return value > 0;
    }
}
