package com.AlvoVio.DropBox;

import com.AlvoVio.G9Activity;

// Placeholder until its screen is written (see its issue).
public class DropBox extends G9Activity {
}
