// form IF1
