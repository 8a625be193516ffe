/*
 * Stand-in for the page transformer library of package miaoyongjun.pagetransformer, which no
 * registry serves here, written for this project: the one effect the app uses.
 */
package miaoyongjun.pagetransformer;

public enum TransitionEffect {
    Fade
}
