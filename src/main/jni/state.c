int bgnj_placeholder;
