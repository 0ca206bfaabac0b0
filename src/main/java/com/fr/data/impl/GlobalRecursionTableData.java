package com.fr.data.impl;

/**
 * 递归树数据集
 * 
 */
public class GlobalRecursionTableData extends RecursionTableData {

}
