package com.AlvoVio;

// Placeholder until its screen is written (see its issue).
public class SyncActivity extends G9Activity {
}
