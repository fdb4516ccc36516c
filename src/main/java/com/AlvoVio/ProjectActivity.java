package com.AlvoVio;

// Placeholder until its screen is written (see its issue).
public class ProjectActivity extends G9Activity {
}
