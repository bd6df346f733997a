/* eval.h */
#define EVAL_OUTPUTS 5  /* win, win gammon, win backgammon, lose gammon, lose backgammon */
void eval_position(const int board[28], int side, float out[EVAL_OUTPUTS]); /* side is on roll, probs for side */
float eval_equity(const float p[EVAL_OUTPUTS]);                             /* cubeless equity for that side */
int eval_should_double(const int board[28], int side);  /* side on roll: 1 = double */
int eval_should_take(const int board[28], int side);    /* side was doubled (opponent on roll): 1 = take */
