package com.AlvoVio;

// Placeholder until its screen is written (see its issue).
public class PlanActivity extends G9Activity {
}
