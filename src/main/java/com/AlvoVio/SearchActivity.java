package com.AlvoVio;

// Placeholder until its screen is written (see its issue).
public class SearchActivity extends G9Activity {
}
