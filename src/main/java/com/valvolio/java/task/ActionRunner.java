package com.valvolio.java.task;

public class ActionRunner {
}
