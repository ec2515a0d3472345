package com.chartboost.sdk;

/**
 * Stand-in for Chartboost's delegate (ads): the game makes one with no overrides.
 */
public abstract class ChartboostDelegate {
}
