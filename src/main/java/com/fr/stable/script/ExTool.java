package com.fr.stable.script;

/**
 * The report block that a correlative analysis of formulas runs in: objects that take part in
 * the analysis are handed it together with the calculator and their own position.
 */
public interface ExTool {
}
